// Stand-in for the Paper/Bukkit API: service provider priorities.
package org.bukkit.plugin;

/**
 * Only two of Bukkit's five priorities.
 */
public enum ServicePriority { Normal, High }
