/* Stand-in for the Bukkit API (no server can be had here): a 16x16 column of a world. It stays loaded while a
 * player is within view distance, it is a spawn chunk, it is force-loaded or a plug-in holds a ticket on it. */
package org.bukkit;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.block.BlockState;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.Plugin;

public class Chunk {
	private final World world;
	private final int x, z;
	private boolean loaded, forceLoaded, generated;
	final Set<Plugin> tickets = new LinkedHashSet<>();
	long keepUntil;

	Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getZ() {
		return z;
	}

	public World getWorld() {
		return world;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean load() {
		return load(true);
	}

	/**
	 * The generate flag is ignored: an ungenerated chunk is made anyway, where Bukkit would return
	 * false.
	 */
	public boolean load(boolean generate) {
		keepUntil = Math.max(keepUntil, world.ticks + 20);
		if(!loaded) {
			loaded = true;
			boolean isNew = !generated;
			generated = true;
			if(!isNew) world.reloadTiles(this);
			Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(this, isNew));
		}
		return true;
	}

	public boolean unload() {
		return unload(true);
	}

	public boolean unload(boolean save) {
		if(!loaded) return true;
		if(world.isWanted(this)) return false;
		Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(this));
		loaded = false;
		return true;
	}

	public boolean addPluginChunkTicket(Plugin plugin) {
		if(!plugin.isEnabled()) throw new IllegalStateException("plugin is not enabled");
		load();
		return tickets.add(plugin);
	}

	public boolean removePluginChunkTicket(Plugin plugin) {
		return tickets.remove(plugin);
	}

	public boolean isForceLoaded() {
		return forceLoaded;
	}

	public void setForceLoaded(boolean forced) {
		forceLoaded = forced;
		if(forced) load();
	}

	public BlockState[] getTileEntities() {
		return world.tilesIn(this).toArray(new BlockState[0]);
	}

	@Override
	public String toString() {
		return "Chunk " + x + ", " + z + " of " + world;
	}
}
