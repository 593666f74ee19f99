/* Stand-in for the Bukkit API (no server can be had here): the sides of a sign. */
package org.bukkit.block.sign;

public enum Side {
	FRONT, BACK
}
