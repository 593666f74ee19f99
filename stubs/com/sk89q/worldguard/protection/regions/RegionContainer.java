/* Stand-in for the WorldGuard API, which cannot be had here: cuboid regions per world kept in memory. */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.HashMap;

/**
 * One region manager per world, made when a world is first asked for.
 */
public class RegionContainer {
	private final HashMap<String, RegionManager> managers = new HashMap<String, RegionManager>();

	public RegionManager get(World world) {
		// Never null, unlike WorldGuard's.
		return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
	}
}
