/*
 * Editor button in slot 23 that deletes the rank through RankCommand.delete.
 */
package dev.fendavia.flash.rank.editor.impl;

import dev.fendavia.flash.command.rank.RankCommand;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.rank.editor.EditorType;
import dev.fendavia.flash.util.Callback;
import dev.fendavia.flash.util.bukkit.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DeleteEdit extends EditorType {

    @Override
    public int getSlot() {
        return 23;
    }

    @Override
    public ItemStack getStack() {
        return new ItemBuilder(Material.REDSTONE_BLOCK).setName("&4Delete this Shit").create();
    }

    @Override
    public Callback<Player, Rank> getButton() {
        return (player, rank) -> {
            // After deleting, the button closes the current inventory and reopens the rank editor
            // list, so the player no longer views the deleted rank.
            RankCommand.delete(player, rank);
            player.closeInventory();
            RankCommand.editor(player);
        };
    }

    @Override
    public Callback.TripleCallback<Player, Rank, String> getEdit() {
        // The typed message is ignored and the rank is deleted without reopening any menu.
        return (sender, rank, message) -> RankCommand.delete(sender, rank);
    }

}
