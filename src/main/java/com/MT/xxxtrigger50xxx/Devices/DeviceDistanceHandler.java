package com.MT.xxxtrigger50xxx.Devices;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Distances between devices and players, measured as the largest difference on any axis.
 */
public class DeviceDistanceHandler {

	/**
	 * Largest per-axis difference; unbounded for different worlds or a missing location.
	 */
	public static double getCubeDistance(Location a, Location b) {
		// A null world on a, or worlds that differ, gives MAX_VALUE, so such devices never count
		// as near.
		if(a == null || b == null || a.getWorld() == null || !a.getWorld().equals(b.getWorld())) return Double.MAX_VALUE;
		double dx = Math.abs(a.getX() - b.getX());
		double dy = Math.abs(a.getY() - b.getY());
		double dz = Math.abs(a.getZ() - b.getZ());
		// Example: differences of 3, 7 and 2 give a distance of 7.
		return Math.max(dx, Math.max(dy, dz));
	}

	/**
	 * Sets every device's closestPlayerDistance: blocks to the nearest player in its world, or
	 * Double.MAX_VALUE when there is none.
	 */
	public static void updateDistances() {
		for(Device device : Device.getDevicesREADONLY()) {
			Location loc = device.getLocationREADONLY();
			double closest = Double.MAX_VALUE;
			// A device with no location or world counts as having no player near.
			World world = loc == null ? null : loc.getWorld();
			if(world != null) {
				List<Player> players = world.getPlayers();
				for(Player player : players) {
					closest = Math.min(closest, getCubeDistance(loc, player.getLocation()));
				}
			}
			device.closestPlayerDistance = closest;
		}
	}
}
