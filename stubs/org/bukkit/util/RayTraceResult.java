/* Stand-in for the Bukkit API (no server can be had here): the result of a ray trace. */
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class RayTraceResult {
	private final Vector hitPosition;
	private final Block hitBlock;
	private final BlockFace hitBlockFace;

	public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
		this.hitPosition = hitPosition.clone();
		this.hitBlock = hitBlock;
		this.hitBlockFace = hitBlockFace;
	}
}
