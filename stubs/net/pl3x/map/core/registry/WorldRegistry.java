/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.registry;

import net.pl3x.map.core.world.World;

import org.bukkit.Bukkit;

/**
 * Every loaded Bukkit world has its map world, made when it is first asked for.
 */
public class WorldRegistry extends Registry<World> {
	@Override
	public World get(String name) {
		if(!entries.containsKey(name) && Bukkit.getWorld(name) != null) register(new World(name));
		return entries.get(name);
	}
}
