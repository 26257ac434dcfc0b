/*
 * Defines one rank editor button by its inventory slot, its item, a click action, and an action
 * for text a player types.
 */
package dev.fendavia.flash.rank.editor;

import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.util.Callback;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class EditorType {

    public abstract int getSlot();
    public abstract ItemStack getStack();
    public abstract Callback<Player, Rank> getButton();
    public abstract Callback.TripleCallback<Player, Rank, String> getEdit();

}
