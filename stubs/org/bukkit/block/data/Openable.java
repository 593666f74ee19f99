/* Stand-in for the Bukkit API (no server can be had here): block data that opens (doors, trapdoors, gates, barrels). */
package org.bukkit.block.data;

public interface Openable extends BlockData {
	boolean isOpen();

	void setOpen(boolean open);
}
