/*
 * Opens, for the sender, a 54-slot chest view of another online player's armor, extra slots and
 * storage, plus summaries of health, food and potion effects. The invsee handler resolves the
 * target, copies its inventory into a FlashInventory snapshot, and lays that snapshot out with
 * createInventory. It then records both the opened inventory and the snapshot under the sender's
 * UUID in the two static maps. FlashInventory can also go to and from JSON, with each item array
 * stored as a base64 string, so a snapshot can be rebuilt without the player being online.
 */
package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.util.TimeUtils;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.ItemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

@CommandAlias("invsee|showinv|showinventory")
@CommandPermission("flash.command.invsee")
public class InvseeCommand extends BaseCommand {

    /**
     * Both maps are keyed by the viewer's UUID; each invsee by the same viewer overwrites that
     * viewer's earlier entries, and nothing here removes them.
     */
    public static Map<UUID, Inventory> editMap = new HashMap<>();
    public static Map<UUID, FlashInventory> editInventoryMap = new HashMap<>();
    /**
     * Slot layout of the 54-slot view: armor fills slots 0-3 and a pane sits at 4. Extras start at
     * slot 5, with the health, potion and confirm items at 6-8. Slots 9-44 hold the 36 storage
     * slots, and the bottom row 45-53 is filled with panes.
     */
    public static int[] ARMOR_SLOTS = new int[]{0, 1, 2, 3};
    public static int HEALTH_SLOT = 6;
    public static int POTION_EFFECTS_SLOT = 7;
    public static int EDIT_SLOT = 8;
    public static int CONTENTS_START = 9;
    public static int[] EXTRA_SLOTS = new int[]{5, 6};
    public static int[] GLASS_SLOTS = new int[]{4, 45, 46 ,47 ,48 ,49 , 50, 51, 52, 53};


    @Default
    @CommandCompletion("@target")
    public static void invsee(Player sender, @Name("player") UUID targetUUID) {
        Player target = Bukkit.getPlayer(targetUUID);
        // Targeting yourself ends the command silently, with no message.
        if (sender == target) return;

        // A target who is not online here (spoof players among them) gets a generic error.
        if (target == null) {
            sender.sendMessage(CC.translate("&cThere was an error performing this command..."));
            return;
        }
        // The spoof map is keyed by name, so the target's UUID is first turned into a name through
        // the user cache; a spoof target gets the same generic error as an offline one.
        if (Flash.getInstance().getSpoofHandler().getSpoofPlayers().containsKey(Flash.getInstance().getCacheHandler().getUserCache().getName(targetUUID))) {
            sender.sendMessage(CC.translate("&cThere was an error performing this command..."));
            return;
        }
        // The snapshot is taken once here, so the opened view does not follow later changes to the
        // target's inventory.
        FlashInventory flashInventory = new FlashInventory(target);
        Inventory inventory = flashInventory.createInventory(target);
        sender.openInventory(inventory);

        editMap.put(sender.getUniqueId(), inventory);
        editInventoryMap.put(sender.getUniqueId(), flashInventory);
    }


    @Data
    @AllArgsConstructor
    public static class FlashInventory {
        private UUID uuid;
        public ItemStack[] armor;
        public ItemStack[] contents;
        public ItemStack[] extras;

        public FlashInventory(Player player) {
            this.uuid = player.getUniqueId();
            this.armor = player.getInventory().getArmorContents();
            this.contents = player.getInventory().getStorageContents();
            this.extras = player.getInventory().getExtraContents();
        }

        /**
         * Rebuilds a snapshot from the object made by serialize; a missing key makes Gson's get
         * return null, so getAsString throws a NullPointerException.
         */
        public FlashInventory(JsonObject object) {
            this.uuid = UUID.fromString(object.get("uuid").getAsString());
            this.armor = ItemUtils.itemStackArrayFromBase64(object.get("armor").getAsString());
            this.contents = ItemUtils.itemStackArrayFromBase64(object.get("contents").getAsString());
            this.extras = ItemUtils.itemStackArrayFromBase64(object.get("extras").getAsString());
        }

        /**
         * Each item array is encoded by ItemUtils into a base64 string; the UUID is stored as
         * plain text.
         */
        public JsonObject serialize() {
            JsonObject object = new JsonObject();

            object.addProperty("uuid", this.uuid.toString());
            object.addProperty("armor", ItemUtils.itemStackArrayToBase64(this.armor));
            object.addProperty("contents", ItemUtils.itemStackArrayToBase64(this.contents));
            object.addProperty("extras", ItemUtils.itemStackArrayToBase64(this.extras));

            return object;
        }

        /**
         * Item arrays come from the snapshot, but the title, health, food and effects are read
         * from the player argument, so the caller passes the player that was snapshotted.
         */
        public Inventory createInventory(Player player) {
            Inventory inventory = Bukkit.createInventory(null, 54, player.getName() + "'s Inventory");

            int i = 0;
            for (int slot : ARMOR_SLOTS) {
                // Reads armor[0] to armor[3] in step with ARMOR_SLOTS; a null or air piece leaves
                // its slot empty.
                ItemStack stack = this.armor[i++];

                if (stack == null || stack.getType() == Material.AIR) continue;

                inventory.setItem(slot, stack);
            }

            i = 0;
            for (int slot : EXTRA_SLOTS) {
                // If extras is shorter than EXTRA_SLOTS, the remaining slots are skipped; i is not
                // advanced, so every later pass is skipped as well.
                if (this.extras.length <= i) continue;
                ItemStack stack = this.extras[i++];

                if (stack == null || stack.getType() == Material.AIR) continue;

                inventory.setItem(slot, stack);
            }

            i = 0;
            // Copies the storage entries in order: contents[0] lands in slot 9 and contents[35] in
            // slot 44, so the array must hold at least 36 entries. In Bukkit's storage order the
            // hotbar comes first, so it fills slots 9-17.
            for (int j = CONTENTS_START; j < 45; j++) {
                ItemStack stack = this.contents[i++];

                if (stack == null || stack.getType() == Material.AIR) continue;

                inventory.setItem(j, stack);
            }

            for (int slot : GLASS_SLOTS) {
                inventory.setItem(slot, new ItemBuilder(Material.WHITE_STAINED_GLASS_PANE).setName(" ").create());
            }

            // Health and food are the player's live values when the view is built.
            inventory.setItem(HEALTH_SLOT, new ItemBuilder(Material.GLISTERING_MELON_SLICE).setName("&cHealth: " + player.getHealth() + " &bFood: " + player.getFoodLevel()).create());
            inventory.setItem(EDIT_SLOT, new ItemBuilder(Material.CHEST).setName("&a&lCONFIRM EDIT").create());

            List<String> effects = new ArrayList<>();

            for (PotionEffect effect : player.getActivePotionEffects()) {
                // Amplifier 0 is shown as level 1, and the duration in ticks is divided by 20: for
                // example, 600 ticks becomes 30 seconds before formatting.
                effects.add(CC.GRAY + effect.getType().getName() + " " + (effect.getAmplifier() + 1) + ": " + (effect.isInfinite() ? "Infinite" : TimeUtils.formatIntoHHMMSS(effect.getDuration() / 20)));
            }

            // With no active effects, the lore is the single line "No Effects".
            inventory.setItem(POTION_EFFECTS_SLOT, new ItemBuilder(Material.POTION).setName("&ePotion Effects").setLore(effects.isEmpty() ? Collections.singletonList("&cNo Effects") : effects).create());

            return inventory;
        }
    }

}
