/* Stand-in for the Bukkit API (no server can be had here): block data that can be lit. */
package org.bukkit.block.data;

public interface Lightable extends BlockData {
	boolean isLit();

	void setLit(boolean lit);
}
