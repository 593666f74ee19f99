/* Stand-in for the Bukkit API (no server can be had here): block data that can hold water. */
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
	boolean isWaterlogged();

	void setWaterlogged(boolean waterlogged);
}
