/* Stand-in for the Bukkit API (no server can be had here): a player who may be offline. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
	UUID getUniqueId();

	String getName();

	boolean isOnline();

	Player getPlayer();

	boolean isOp();
}
