/* Stand-in for the Bukkit API (no server can be had here): block data that is powered or not. */
package org.bukkit.block.data;

public interface Powerable extends BlockData {

	/**
	 * Bukkit also has isPowered().
	 */
	void setPowered(boolean powered);
}
