/* Stand-in for the Bukkit API (no server can be had here): a chunk is being unloaded. */
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

public class ChunkUnloadEvent extends ChunkEvent {
	private static final HandlerList handlers = new HandlerList();

	public ChunkUnloadEvent(Chunk chunk) {
		super(chunk);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
