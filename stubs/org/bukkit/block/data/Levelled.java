/* Stand-in for the Bukkit API (no server can be had here): block data with a level (fluids, cauldrons, composters). */
package org.bukkit.block.data;

public interface Levelled extends BlockData {
	/**
	 * Bukkit also has setLevel and getMaximumLevel.
	 */
	int getLevel();
}
