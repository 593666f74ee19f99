/* Stand-in for the Bukkit API (no server can be had here): a snapshot of a block's type and data; blocks with a
 * block entity (containers, signs) keep one live state in their world. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {
	protected final Block block;
	private BlockData data;

	public BlockState(Block block) {
		this.block = block;
		refresh();
	}

	/** Stand-in: the block entity for a block of that type, or null if it has none. */
	public static BlockState tile(Block block, Material type) {
		switch(type) {
		case CHEST: case TRAPPED_CHEST: case COPPER_CHEST:
			return new Chest(block);
		case BARREL:
			return new Barrel(block);
		case FURNACE:
			return new Furnace(block);
		case SMOKER:
			return new Smoker(block);
		case BLAST_FURNACE:
			return new BlastFurnace(block);
		case HOPPER:
			return new Hopper(block);
		case DISPENSER:
			return new Dispenser(block);
		case DROPPER:
			return new Dropper(block);
		default:
			return type.name().endsWith("_SIGN") ? new Sign(block) : null;
		}
	}

	/** Stand-in: takes a fresh snapshot of the block's type and data. */
	public BlockState refresh() {
		data = block.getBlockData();
		return this;
	}

	public Block getBlock() {
		return block;
	}

	public Material getType() {
		return data.getMaterial();
	}

	public BlockData getBlockData() {
		return data.clone();
	}

	public void setBlockData(BlockData data) {
		this.data = data.clone();
	}

	public Location getLocation() {
		return block.getLocation();
	}

	public int getX() {
		return block.getX();
	}

	public int getZ() {
		return block.getZ();
	}

	public boolean update() {
		return update(false);
	}

	public boolean update(boolean force) {
		if(block.getType() != getType() && !force) return false;
		block.getWorld().setBlock(block.getX(), block.getY(), block.getZ(), data, this);
		return true;
	}
}
