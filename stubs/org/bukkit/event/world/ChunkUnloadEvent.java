/* Stand-in for the Bukkit API (no server can be had here): a chunk is being unloaded. */
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkUnloadEvent extends ChunkEvent {

	/**
	 * No isSaveChunk() here, unlike Bukkit.
	 */
	public ChunkUnloadEvent(Chunk chunk) {
		super(chunk);
	}
}
