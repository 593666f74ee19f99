/* Stand-in for the Bukkit API (no server can be had here): boss bar colours. */
package org.bukkit.boss;

public enum BarColor {
	PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
