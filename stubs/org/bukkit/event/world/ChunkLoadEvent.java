/* Stand-in for the Bukkit API (no server can be had here): a chunk was loaded. */
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkLoadEvent extends ChunkEvent {
	/**
	 * No isNewChunk() here, unlike Bukkit.
	 */
	private final boolean newChunk;

	public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
		super(chunk);
		this.newChunk = newChunk;
	}
}
