/* Stand-in for the Bukkit API (no server can be had here): a block with a lid (chests, barrels). */
package org.bukkit.block;

public interface Lidded {
	void open();

	void close();

	boolean isOpen();
}
