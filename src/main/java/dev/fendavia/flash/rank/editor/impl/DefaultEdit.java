/*
 * Editor button in slot 35 that switches the rank's default flag through
 * RankCommand.toggleDefault.
 */
package dev.fendavia.flash.rank.editor.impl;

import dev.fendavia.flash.command.rank.RankCommand;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.rank.editor.EditorType;
import dev.fendavia.flash.util.Callback;
import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ItemBuilder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DefaultEdit extends EditorType {

    @Override
    public int getSlot() {
        return 35;
    }

    @Override
    public ItemStack getStack() {
        return new ItemBuilder(CompatibleMaterial.getMaterial("LEATHER")).setName("&aToggle Default").create();
    }

    @Override
    public Callback<Player, Rank> getButton() {
        return RankCommand::toggleDefault;
    }

    @Override
    public Callback.TripleCallback<Player, Rank, String> getEdit() {
        // Any typed message is ignored; the chat path performs the same toggle as a click.
        return (sender, rank, message) -> RankCommand.toggleDefault(sender, rank);
    }

}
