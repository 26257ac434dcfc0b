package dev.fendavia.flash.user.model;

import dev.fendavia.flash.command.essentials.InvseeCommand.FlashInventory;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One invsee edit made by a staff member: the target's inventory before and after, and when.
 */
@Getter
@AllArgsConstructor
public class InventoryEdit {

    private final FlashInventory before;
    private final FlashInventory after;
    /**
     * All three fields are final with no setters, so an edit cannot change once recorded.
     */
    private final long editedAt;

}
