/*
 * Paged menu that forms the final disguise step, with one player-head button per DisguiseSkins
 * constant. A click builds a player-type Disguise from the builder's name and the skin's data and
 * applies it through the plugin's disguise provider. On SUCCESS it stores a FlashDisguise, holding
 * the chosen rank's UUID, on the player's User. The builder must already hold a name and a rank,
 * because the click reads both.
 */
package dev.fendavia.flash.user.menu.disguise;

import dev.iiahmed.disguise.Disguise;
import dev.iiahmed.disguise.DisguiseResponse;
import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.DisguiseSkins;
import dev.fendavia.flash.user.model.FlashDisguise;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;
import lombok.AllArgsConstructor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
public class DisguiseSkinMenu extends PagedMenu {

    /**
     * Filled by the earlier menus; only getName and getRank are read here, both at click time.
     */
    private DisguiseBuilder builder;

    @Override
    public String getPageTitle(Player player) {
        return "Choose a skin...";
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();
        for (DisguiseSkins skin : DisguiseSkins.values()) {
            buttons.add(new DisguiseButton(skin));
        }
        return buttons;
    }

    @AllArgsConstructor
    public class DisguiseButton extends Button {

        private DisguiseSkins skin;

        @Override
        public int getSlot() {
            return 0;
        }

        @Override
        public ItemStack getItem() {
            // Element 0 of getFromName supplies the head texture and is also the textures argument
            // passed to setSkin.
            return new ItemBuilder(Material.PLAYER_HEAD)
                    .setCustomTexture(skin.getFromName()[0])
                    .setName(CC.GOLD + skin.getDisplayName())
                    .setLore(Arrays.asList("&7Click to select this skin as your disguise."))
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            if (!(event.getWhoClicked() instanceof Player)) return;

            Player player = (Player) event.getWhoClicked();
            player.closeInventory();

            // The skin array holds textures at index 0 and the signature at index 1, matching
            // setSkin's argument order as FlashDisguise.deserialize also uses it.
            Disguise disguise = Disguise.builder()
                    .setName(builder.getName(), false)
                    .setSkin(skin.getFromName()[0], skin.getFromName()[1])
                    .setEntityType(EntityType.PLAYER)
                    .build();

            DisguiseResponse response = Flash.getInstance().getDisguiseProvider().disguise(player, disguise);

            // For any other response no message is sent and the User's disguise is left as it was.
            if (response == DisguiseResponse.SUCCESS) {
                player.sendMessage(CC.translate("&aSuccessfully disguised as " + player.getName() + " with the " + skin.getDisplayName() + " skin."));

                User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);

                // Only the rank's UUID is kept, which FlashDisguise later writes out as the
                // "rankID" property.
                user.setDisguise(new FlashDisguise(builder.getRank().getUuid(), disguise));
            }
        }
    }
}
