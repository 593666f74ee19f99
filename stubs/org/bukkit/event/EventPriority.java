/* Stand-in for the Bukkit API (no server can be had here): the order handlers are called in. */
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
