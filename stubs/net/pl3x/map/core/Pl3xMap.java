/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core;

import net.pl3x.map.core.registry.WorldRegistry;

public class Pl3xMap {
	private static final Pl3xMap api = new Pl3xMap();
	private final WorldRegistry worldRegistry = new WorldRegistry();

	public static Pl3xMap api() {
		return api;
	}

	public WorldRegistry getWorldRegistry() {
		return worldRegistry;
	}
}
