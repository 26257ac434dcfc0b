/*
 * Editor button in slot 26 that opens an InheritanceEditorMenu for the rank, so inheritance
 * changes happen in that menu rather than through chat.
 */
package dev.fendavia.flash.rank.editor.impl;

import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.rank.editor.EditorType;
import dev.fendavia.flash.rank.editor.menu.InheritanceEditorMenu;
import dev.fendavia.flash.util.Callback;
import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ItemBuilder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class InheritEdit extends EditorType {

    @Override
    public int getSlot() {
        return 26;
    }

    @Override
    public ItemStack getStack() {
        return new ItemBuilder(CompatibleMaterial.getMaterial("EGG")).setName("&4Inheritance Editor").create();
    }

    @Override
    public Callback<Player, Rank> getButton() {
        return (player, rank) -> new InheritanceEditorMenu(rank).openMenu(player);
    }

    @Override
    public Callback.TripleCallback<Player, Rank, String> getEdit() {
        // No typed input is used, so the chat action does nothing whatever message arrives.
        return (sender, rank, message) -> {};
    }

}
