package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

@CommandAlias("enchant|e")
@CommandPermission("flash.command.enchant")
public class EnchantCommand extends BaseCommand {

    @Default
    @CommandCompletion("@enchants")
    public static void enchant(Player sender, @Name("name") Enchantment enchantment, @Name("level") int level) {
        if (sender.getItemInHand() == null || sender.getItemInHand().getType() == Material.AIR) return;

        sender.getItemInHand().addUnsafeEnchantment(enchantment, level);
    }


}
