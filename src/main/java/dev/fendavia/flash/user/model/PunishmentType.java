package dev.fendavia.flash.user.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Declared from most to least severe: the first active of the three bans answers the placeholders.
 */
@Getter
@AllArgsConstructor
public enum PunishmentType {

    /**
     * Moving a constant changes which active ban answers the placeholders, so keep the severity
     * order.
     */
    BLACKLIST("Blacklist"),
    IP_BAN("IP-Ban"),
    BAN("Ban"),
    MUTE("Mute"),
    WARN("Warning"),
    KICK("Kick");

    private final String display;

}
