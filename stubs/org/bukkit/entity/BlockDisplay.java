/* Stand-in for the Bukkit API (no server can be had here): a display showing a block. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {

	private BlockData block;

	public BlockDisplay(EntityType type, Location location) {
		super(type, location);
	}

	public void setBlock(BlockData block) {
		this.block = block;
	}
}
