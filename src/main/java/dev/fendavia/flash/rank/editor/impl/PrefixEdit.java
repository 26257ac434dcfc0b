/*
 * Editor button in slot 39 for changing a rank's prefix. A click prints a prompt and closes the
 * inventory, and the player's typed reply is later handed to RankCommand.setPrefix.
 */
package dev.fendavia.flash.rank.editor.impl;

import dev.fendavia.flash.command.rank.RankCommand;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.rank.editor.EditorType;
import dev.fendavia.flash.util.Callback;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ItemBuilder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PrefixEdit extends EditorType {

    @Override
    public int getSlot() {
        return 39;
    }

    @Override
    public ItemStack getStack() {
        return new ItemBuilder(CompatibleMaterial.getMaterial("PAPER")).setName("&eSet Prefix").create();
    }

    @Override
    public Callback<Player, Rank> getButton() {
        return (player, rank) -> {
            player.sendMessage(CC.translate("&aType what you would like the new prefix of this rank to be. Type 'cancel' to stop this process."));
            // The inventory closes after the prompt so the player can type the prefix, or
            // 'cancel', in chat.
            player.closeInventory();
        };
    }

    @Override
    public Callback.TripleCallback<Player, Rank, String> getEdit() {
        // The method reference passes sender, rank and the typed text straight through as
        // RankCommand.setPrefix's three arguments.
        return RankCommand::setPrefix;
    }

}
