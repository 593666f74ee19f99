package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class LiquidUtil {

	/**
	 * The order of the faces sets which neighbour is filled first when liquid runs short.
	 */
	static final BlockFace[] sides = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};

	/**
	 * Pushes the device's stored liquid of that type into every adjoining device that accepts it,
	 * side by side, as much as each tank takes.
	 */
	public static void moveLiquids(Device device, LiquidType type) {
		Block block = device.getLocationREADONLY().getBlock();
		for(BlockFace face : sides) {
			// Stops once the tank is empty, so the remaining sides are not checked.
			if(device.getStoredLiquid(type) <= 0) return;
			moveLiquid(device, type, block.getRelative(face).getLocation());
		}
	}

	/**
	 * Pushes the device's stored liquid of that type into the device at that block, if it accepts
	 * it, as much as its tank takes.
	 */
	public static void moveLiquid(Device device, LiquidType type, Location target) {
		Device other = Device.getDevice(target.getBlock());
		if(other == null || other == device || other.isRemoved() || !other.acceptsLiquid(type)) return;
		// Example: with 300 stored and a target holding 900 of 1000, 100 moves.
		int amount = Math.min(device.getStoredLiquid(type), other.getMaxLiquid(type) - other.getStoredLiquid(type));
		if(amount <= 0) return;
		device.removeLiquid(type, amount);
		other.addLiquid(type, amount);
	}

	/**
	 * A removed device's tank runs out where it stood.
	 */
	public static void spillLiquidIntoWorld(Location location, LiquidType type, int amount) {
		if(location == null || location.getWorld() == null || amount <= 0) return;
		Particle particle = type == LiquidType.STEAM ? Particle.CLOUD : Particle.FALLING_WATER;
		// One particle plus one per 20 units, at most 50. 100 units gives 6 particles, and 2000
		// gives 50.
		int count = Math.min(50, 1 + amount / 20);
		location.getWorld().spawnParticle(particle, location.clone().add(0.5, 0.5, 0.5), count, 0.4, 0.4, 0.4, 0.01);
	}
}
