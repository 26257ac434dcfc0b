/*
 * Registers the packet types exchanged through a PidginHandler, grouped under cache, rank, server
 * and user headings. For each packet class it first passes the class to registerPacket and then
 * passes a new no-argument instance of that same class to registerListener, so each packet type
 * also acts as its own listener. All the work happens in the constructor and nothing is stored, so
 * the object can be dropped once built. RedisHandler does exactly that after creating its
 * PidginHandler, so these registrations happen only when Redis use is enabled in the
 * configuration.
 */
package dev.fendavia.flash.handler;

import dev.fendavia.flash.cache.packet.CacheDistributePacket;
import dev.fendavia.flash.rank.packet.RanksUpdatePacket;
import dev.fendavia.flash.server.packet.MaintenanceSetRankPacket;
import dev.fendavia.flash.server.packet.MaintenanceTogglePacket;
import dev.fendavia.flash.server.packet.NotificationsUpdatePacket;
import dev.fendavia.flash.server.packet.ReportResolvePacket;
import dev.fendavia.flash.server.packet.ReportsUpdatePacket;
import dev.fendavia.flash.server.packet.ServerCommandPacket;
import dev.fendavia.flash.server.packet.ServerStopPacket;
import dev.fendavia.flash.server.packet.ServerUpdatePacket;
import dev.fendavia.flash.user.packet.AdminMessagePacket;
import dev.fendavia.flash.user.packet.GlobalMessagePacket;
import dev.fendavia.flash.user.packet.JailCreditsUpdatePacket;
import dev.fendavia.flash.user.packet.OnlineCheckPacket;
import dev.fendavia.flash.user.packet.PrefixesUpdatePacket;
import dev.fendavia.flash.user.packet.ServerBroadcastPacket;
import dev.fendavia.flash.user.packet.ServerChangePacket;
import dev.fendavia.flash.user.packet.StaffMessagePacket;
import dev.fendavia.flash.user.packet.coins.CoinsUpdatePacket;
import dev.fendavia.flash.user.packet.coins.ShopSaleUpdatePacket;
import dev.fendavia.flash.user.packet.grant.GrantAddPacket;
import dev.fendavia.flash.user.packet.grant.GrantRemovePacket;
import dev.fendavia.flash.user.packet.note.NoteAddPacket;
import dev.fendavia.flash.user.packet.note.NoteRemovePacket;
import dev.fendavia.flash.user.packet.permission.PermissionAddPacket;
import dev.fendavia.flash.user.packet.permission.PermissionRemovePacket;
import dev.fendavia.flash.user.packet.punishment.PunishmentAddPacket;
import dev.fendavia.flash.user.packet.punishment.PunishmentRemovePacket;
import dev.fendavia.flash.user.packet.punishment.PunishmentSendPacket;
import dev.fendavia.flash.user.packet.sibling.SiblingAddPacket;
import dev.fendavia.flash.user.packet.sibling.SiblingRemovePacket;
import dev.fendavia.flash.user.packet.sync.SyncCodeUpdatePacket;
import dev.fendavia.flash.user.packet.sync.SyncInformationUpdatePacket;
import dev.fendavia.flash.user.packet.sync.SyncResetPacket;
import dev.fendavia.flash.user.packet.ticket.TicketClosePacket;
import dev.fendavia.flash.user.packet.ticket.TicketSendMessagePacket;
import dev.fendavia.libs.pidgin.PidginHandler;

/**
 * Holds no fields; building it is its whole effect, and building a second one with the same
 * PidginHandler would make every registration call again.
 */
public class PacketHandler {

    /**
     * Expects a ready PidginHandler; RedisHandler creates and passes one only after its Redis
     * usage flag check has passed.
     */
    public PacketHandler(PidginHandler pidgin) {
        // Cache
        pidgin.registerPacket(CacheDistributePacket.class);
        // Listener instances are created here with new, so each packet class needs a public
        // no-argument constructor for this constructor to compile, since most of them live in
        // other packages.
        pidgin.registerListener(new CacheDistributePacket());
        // Ranks
        pidgin.registerPacket(RanksUpdatePacket.class);
        pidgin.registerListener(new RanksUpdatePacket());
        // Server
        pidgin.registerPacket(MaintenanceSetRankPacket.class);
        // Server packets are registered as classes in one run and their listeners in a second run,
        // yet each class still reaches registerPacket before its instance reaches
        // registerListener.
        pidgin.registerPacket(MaintenanceTogglePacket.class);
        pidgin.registerPacket(NotificationsUpdatePacket.class);
        pidgin.registerPacket(ReportsUpdatePacket.class);
        pidgin.registerPacket(ReportResolvePacket.class);
        pidgin.registerPacket(ServerCommandPacket.class);
        pidgin.registerPacket(ServerStopPacket.class);
        pidgin.registerPacket(ServerUpdatePacket.class);
        // OnlineCheckPacket is imported from the user packet package but is registered together
        // with the server group.
        pidgin.registerPacket(OnlineCheckPacket.class);
        pidgin.registerListener(new OnlineCheckPacket());
        pidgin.registerListener(new MaintenanceSetRankPacket());
        pidgin.registerListener(new MaintenanceTogglePacket());
        pidgin.registerListener(new NotificationsUpdatePacket());
        pidgin.registerListener(new ReportResolvePacket());
        pidgin.registerListener(new ReportsUpdatePacket());
        pidgin.registerListener(new ServerCommandPacket());
        pidgin.registerListener(new ServerStopPacket());
        pidgin.registerListener(new ServerUpdatePacket());
        // User
        pidgin.registerPacket(GrantAddPacket.class);
        pidgin.registerPacket(GrantRemovePacket.class);
        pidgin.registerListener(new GrantAddPacket());
        pidgin.registerListener(new GrantRemovePacket());
        pidgin.registerPacket(NoteAddPacket.class);
        pidgin.registerPacket(NoteRemovePacket.class);
        pidgin.registerListener(new NoteAddPacket());
        pidgin.registerListener(new NoteRemovePacket());
        pidgin.registerPacket(PermissionAddPacket.class);
        pidgin.registerPacket(PermissionRemovePacket.class);
        // SpoofHandler is not imported, so it sits in this same package, and because its packet is
        // created without an outer instance that packet type is a static nested class; it follows
        // the same class-then-listener order as the permission pair.
        pidgin.registerPacket(SpoofHandler.SpoofUpdateMultiplierPacket.class);
        pidgin.registerListener(new PermissionAddPacket());
        pidgin.registerListener(new PermissionRemovePacket());
        pidgin.registerListener(new SpoofHandler.SpoofUpdateMultiplierPacket());
        // Punishment add, remove and send follow the same pattern: all three classes first, then
        // all three listeners.
        pidgin.registerPacket(PunishmentAddPacket.class);
        pidgin.registerPacket(PunishmentRemovePacket.class);
        pidgin.registerPacket(PunishmentSendPacket.class);
        pidgin.registerListener(new PunishmentAddPacket());
        pidgin.registerListener(new PunishmentRemovePacket());
        pidgin.registerListener(new PunishmentSendPacket());
        // This run registers sixteen classes back to back, and each of them gets a matching
        // listener in the block that follows.
        pidgin.registerPacket(AdminMessagePacket.class);
        pidgin.registerPacket(CoinsUpdatePacket.class);
        pidgin.registerPacket(JailCreditsUpdatePacket.class);
        pidgin.registerPacket(SiblingAddPacket.class);
        pidgin.registerPacket(SiblingRemovePacket.class);
        pidgin.registerPacket(GlobalMessagePacket.class);
        pidgin.registerPacket(PrefixesUpdatePacket.class);
        pidgin.registerPacket(ServerBroadcastPacket.class);
        pidgin.registerPacket(ServerChangePacket.class);
        pidgin.registerPacket(StaffMessagePacket.class);
        pidgin.registerPacket(SyncCodeUpdatePacket.class);
        pidgin.registerPacket(SyncInformationUpdatePacket.class);
        pidgin.registerPacket(SyncResetPacket.class);
        pidgin.registerPacket(TicketSendMessagePacket.class);
        pidgin.registerPacket(TicketClosePacket.class);
        pidgin.registerPacket(ShopSaleUpdatePacket.class);
        // The listeners here come in a different order from the classes above. When adding a
        // packet type, add both a registerPacket call and a registerListener call, because every
        // type in this constructor has both.
        pidgin.registerListener(new SiblingAddPacket());
        pidgin.registerListener(new SiblingRemovePacket());
        pidgin.registerListener(new ShopSaleUpdatePacket());
        pidgin.registerListener(new AdminMessagePacket());
        pidgin.registerListener(new CoinsUpdatePacket());
        pidgin.registerListener(new JailCreditsUpdatePacket());
        pidgin.registerListener(new GlobalMessagePacket());
        pidgin.registerListener(new PrefixesUpdatePacket());
        pidgin.registerListener(new ServerBroadcastPacket());
        pidgin.registerListener(new ServerChangePacket());
        pidgin.registerListener(new StaffMessagePacket());
        pidgin.registerListener(new SyncCodeUpdatePacket());
        pidgin.registerListener(new SyncInformationUpdatePacket());
        pidgin.registerListener(new SyncResetPacket());
        pidgin.registerListener(new TicketClosePacket());
        pidgin.registerListener(new TicketSendMessagePacket());
    }

}
