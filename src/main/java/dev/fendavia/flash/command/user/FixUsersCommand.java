/*
 * Console-only command that purges test accounts. It gathers every cached user whose name begins
 * with "STRESS_BOT_" or "BOT_", deletes each one from the user cache and through the user handler,
 * then reports the count and the remaining cache size. Collection runs in a CompletableFuture on
 * the common pool. A separate async task blocks on that future before deleting, so the deletion
 * loop always sees the finished list.
 */
package dev.fendavia.flash.command.user;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("fixusers")
@CommandPermission("op")
public class FixUsersCommand extends BaseCommand {

    @Default
    public static void fixUsers(CommandSender sender) {

        // Player senders are silently ignored, so only non-player senders such as the console go
        // on.
        if (sender instanceof Player) return;

        CompletableFuture<List<User>> completableFuture = CompletableFuture.supplyAsync(() -> {

            List<User> users = new ArrayList<>();

            for (UUID uuid : Flash.getInstance().getCacheHandler().getUserCache().allUUIDs()) {
                String name = Flash.getInstance().getCacheHandler().getUserCache().getName(uuid);

                // Names without either prefix are kept: "BOT_7" is collected, while "Steve" is
                // skipped.
                if (!name.startsWith("STRESS_BOT_") && !name.startsWith("BOT_")) continue;

                User user = Flash.getInstance().getUserHandler().tryUser(uuid, true);

                users.add(user);
            }

            return users;
        });

        Tasks.runAsync(() -> {

            try {
                // Blocks this async worker, not the main thread, until collection completes.
                List<User> users = completableFuture.get();

                for (User user : users) {
                    // Each user is removed from the cache first and then from the handler, using
                    // the same UUID.
                    Flash.getInstance().getCacheHandler().getUserCache().delete(user.getUuid());
                    Flash.getInstance().getUserHandler().deleteUser(user.getUuid());
                }

                sender.sendMessage(CC.translate("&aCompleted task with " + users.size() + " users deleted!"));
                // The size is read after the loop, so it reflects the deletions above.
                sender.sendMessage(CC.translate("&aNew cache size: " + Flash.getInstance().getCacheHandler().getUserCache().allUUIDs().size()));

            } catch (InterruptedException | ExecutionException e) {
                // A failure during collection surfaces here wrapped, and the task ends before any
                // message is sent.
                throw new RuntimeException(e);
            }


        });

    }

}
