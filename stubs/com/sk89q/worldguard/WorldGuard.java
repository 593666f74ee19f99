/* Stand-in for the WorldGuard API, which cannot be had here: cuboid regions per world kept in memory. */
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public class WorldGuard {
	private static final WorldGuard instance = new WorldGuard();
	private final WorldGuardPlatform platform = new WorldGuardPlatform();
	private final FlagRegistry flagRegistry = new FlagRegistry();

	public static WorldGuard getInstance() {
		return instance;
	}

	public WorldGuardPlatform getPlatform() {
		return platform;
	}

	public FlagRegistry getFlagRegistry() {
		return flagRegistry;
	}
}
