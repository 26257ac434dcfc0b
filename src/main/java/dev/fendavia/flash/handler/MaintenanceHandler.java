/*
 * Maintenance gate on join. When maintenance is on and the configured rank exists, players whose
 * active rank weight is below that rank's weight are kicked with a message naming the rank.
 * Players with equal or higher weight get in.
 */
package dev.fendavia.flash.handler;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.lModule;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.bukkit.CC;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

@AllArgsConstructor
@EqualsAndHashCode
@Data
@ToString
public class MaintenanceHandler implements Listener, lModule {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);
        Rank rank = Flash.getInstance().getRankHandler().getRank(FlashLanguage.MAINTENANCE_RANK.getString());

        // An unknown rank name turns the gate off entirely, even while maintenance is on.
        if (rank == null) {
            return;
        }

        if (!FlashLanguage.MAINTENANCE.getBoolean()) {
            return;
        }

        // With a required weight of 50, a weight of 50 joins and a weight of 40 is kicked.
        if (user.getActiveRank().getWeight() >= rank.getWeight()) {
            return;
        }

        player.kickPlayer(CC.translate("&cThe server is currently under maintenance\nYou need " + rank.getDisplayName() + "&c or higher to join!"));

    }

    @Override
    public void load(Flash plugin) {
        Flash.getInstance().getServer().getPluginManager().registerEvents(this, Flash.getInstance());
    }

    @Override
    public void unload(Flash plugin) {

    }


}
