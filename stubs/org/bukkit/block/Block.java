/* Stand-in for the Bukkit API (no server can be had here): a block position in a world; reads and writes go to the world. */
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return world.getBlockData(x, y, z).getMaterial();
	}

	public void setType(Material type) {
		setType(type, true);
	}

	public void setType(Material type, boolean applyPhysics) {
		world.setBlock(x, y, z, type.createBlockData(), null);
	}

	public BlockData getBlockData() {
		return world.getBlockData(x, y, z).clone();
	}

	public void setBlockData(BlockData data) {
		setBlockData(data, true);
	}

	public void setBlockData(BlockData data, boolean applyPhysics) {
		world.setBlock(x, y, z, data.clone(), null);
	}

	public BlockState getState() {
		return world.getState(x, y, z);
	}

	public Block getRelative(int dx, int dy, int dz) {
		return world.getBlockAt(x + dx, y + dy, z + dz);
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face, 1);
	}

	public Block getRelative(BlockFace face, int distance) {
		return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
	}

	public BlockFace getFace(Block block) {
		for(BlockFace face : BlockFace.values()) {
			if(block.x == x + face.getModX() && block.y == y + face.getModY() && block.z == z + face.getModZ()) return face;
		}
		return null;
	}

	public byte getLightFromSky() {
		return (byte) world.getSkyLight(x, y, z);
	}

	public boolean isLiquid() {
		return getType() == Material.WATER || getType() == Material.LAVA;
	}

	/** What breaking it by hand drops. */
	public Collection<ItemStack> getDrops() {
		List<ItemStack> drops = new ArrayList<>();
		Material type = getType();
		String n = type.name();
		if(type.isAir() || isLiquid() || n.endsWith("FIRE") || n.endsWith("_LEAVES") || n.contains("GLASS") && type != Material.TINTED_GLASS || type == Material.PISTON_HEAD
				|| type == Material.BEDROCK || type == Material.SHORT_GRASS || type == Material.TALL_GRASS || n.endsWith("_STEM") || type == Material.BUBBLE_COLUMN) {
			return drops;
		}
		Material drop = type;
		switch(type) {
		case STONE: drop = Material.COBBLESTONE; break;
		case DEEPSLATE: drop = Material.COBBLED_DEEPSLATE; break;
		case GRASS_BLOCK: case PODZOL: case FARMLAND: case DIRT_PATH: drop = Material.DIRT; break;
		case REDSTONE_WIRE: drop = Material.REDSTONE; break;
		case WALL_TORCH: drop = Material.TORCH; break;
		case REDSTONE_WALL_TORCH: drop = Material.REDSTONE_TORCH; break;
		case PLAYER_WALL_HEAD: drop = Material.PLAYER_HEAD; break;
		case WATER_CAULDRON: case LAVA_CAULDRON: case POWDER_SNOW_CAULDRON: drop = Material.CAULDRON; break;
		case CARROTS: drop = Material.CARROT; break;
		case POTATOES: drop = Material.POTATO; break;
		case BEETROOTS: drop = Material.BEETROOT_SEEDS; break;
		case WHEAT: drop = Material.WHEAT_SEEDS; break;
		case COAL_ORE: case DEEPSLATE_COAL_ORE: drop = Material.COAL; break;
		case IRON_ORE: case DEEPSLATE_IRON_ORE: drop = Material.RAW_IRON; break;
		case COPPER_ORE: case DEEPSLATE_COPPER_ORE: drop = Material.RAW_COPPER; break;
		case GOLD_ORE: case DEEPSLATE_GOLD_ORE: drop = Material.RAW_GOLD; break;
		case DIAMOND_ORE: case DEEPSLATE_DIAMOND_ORE: drop = Material.DIAMOND; break;
		case EMERALD_ORE: drop = Material.EMERALD; break;
		case LAPIS_ORE: drop = Material.LAPIS_LAZULI; break;
		case REDSTONE_ORE: case DEEPSLATE_REDSTONE_ORE: drop = Material.REDSTONE; break;
		case NETHER_QUARTZ_ORE: drop = Material.QUARTZ; break;
		default:
			if(n.endsWith("_WALL_SIGN")) drop = Material.valueOf(n.replace("_WALL_SIGN", "_SIGN"));
		}
		boolean ripe = getBlockData() instanceof Ageable && ((Ageable) getBlockData()).getAge() == ((Ageable) getBlockData()).getMaximumAge();
		if(ripe && (type == Material.CARROTS || type == Material.POTATOES)) {
			drops.add(new ItemStack(drop, 3));
		}else if(ripe && (type == Material.WHEAT || type == Material.BEETROOTS)) {
			drops.add(new ItemStack(type == Material.WHEAT ? Material.WHEAT : Material.BEETROOT));
			drops.add(new ItemStack(drop, 2));
		}else {
			drops.add(new ItemStack(drop));
		}
		return drops;
	}

	public Collection<ItemStack> getDrops(ItemStack tool) {
		return getDrops();
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Block)) return false;
		Block b = (Block) o;
		return b.world == world && b.x == x && b.y == y && b.z == z;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z);
	}

	@Override
	public String toString() {
		return "Block " + x + ", " + y + ", " + z + " of " + world + ": " + getBlockData();
	}
}
