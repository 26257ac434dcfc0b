/*
 * Editor button in slot 20 that opens a PermissionEditorMenu for the rank, so permission changes
 * happen in that menu and not through chat.
 */
package dev.fendavia.flash.rank.editor.impl;

import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.rank.editor.EditorType;
import dev.fendavia.flash.rank.editor.menu.PermissionEditorMenu;
import dev.fendavia.flash.util.Callback;
import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ItemBuilder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PermissionEdit extends EditorType {

    @Override
    public int getSlot() {
        return 20;
    }

    @Override
    public ItemStack getStack() {
        return new ItemBuilder(CompatibleMaterial.getMaterial("BOOK")).setName("&3Permission Editor").create();
    }

    @Override
    public Callback<Player, Rank> getButton() {
        return (player, rank) -> new PermissionEditorMenu(rank).openMenu(player);
    }

    @Override
    public Callback.TripleCallback<Player, Rank, String> getEdit() {
        // The chat action does nothing, so any message typed for this editor type is discarded.
        return (sender, rank, message) -> {};
    }

}
