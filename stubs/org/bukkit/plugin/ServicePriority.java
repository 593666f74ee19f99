/* Stand-in for the Bukkit API (no server can be had here): priorities of service providers. */
package org.bukkit.plugin;

public enum ServicePriority {
	Lowest, Low, Normal, High, Highest
}
