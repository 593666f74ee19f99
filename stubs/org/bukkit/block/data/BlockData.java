/* Stand-in for the Bukkit API (no server can be had here): the data of a block (type and states). */
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
	Material getMaterial();

	BlockData clone();
}
