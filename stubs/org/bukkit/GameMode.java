/* Stand-in for the Bukkit API (no server can be had here): player game modes. */
package org.bukkit;

public enum GameMode {
	CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
