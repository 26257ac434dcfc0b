package dev.fendavia.flash.handler;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.implementation.VaultChatHook;
import dev.fendavia.flash.implementation.VaultPermissionHook;
import dev.fendavia.flash.lModule;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public class VaultHandler implements lModule {

    private Permission permission = null;
    private Chat chat = null;

    @Override
    public void load(Flash plugin) {
        this.reload();
    }

    @Override
    public void unload(Flash plugin) {
        // Takes back the providers the last reload registered.
        if (this.permission == null) return;

        plugin.getServer().getServicesManager().unregister(this.permission);
        plugin.getServer().getServicesManager().unregister(this.chat);
    }

    @Override
    public void reload() {
        this.unload(Flash.getInstance());
        this.permission = new VaultPermissionHook();
        this.chat = new VaultChatHook(this.permission);

        ServicesManager servicesManager = Flash.getInstance().getServer().getServicesManager();

        servicesManager.register(Permission.class, this.permission, Flash.getInstance(), ServicePriority.High);
        servicesManager.register(Chat.class, chat, Flash.getInstance(), ServicePriority.High);
    }

    public Permission getPermission() {
        return permission;
    }

    public Chat getChat() {
        return chat;
    }
}
