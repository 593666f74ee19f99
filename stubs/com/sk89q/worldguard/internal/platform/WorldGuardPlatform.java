/* Stand-in for the WorldGuard API, which cannot be had here: cuboid regions per world kept in memory. */
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public class WorldGuardPlatform {
	private final RegionContainer regionContainer = new RegionContainer();

	public RegionContainer getRegionContainer() {
		return regionContainer;
	}
}
