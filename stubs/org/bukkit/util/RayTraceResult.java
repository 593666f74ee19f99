/* Stand-in for the Bukkit API (no server can be had here): the result of a ray trace. */
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

public class RayTraceResult {
	private final Vector hitPosition;
	private final Block hitBlock;
	private final BlockFace hitBlockFace;
	private final Entity hitEntity;

	public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
		this(hitPosition, hitBlock, hitBlockFace, null);
	}

	public RayTraceResult(Vector hitPosition, Entity hitEntity) {
		this(hitPosition, null, null, hitEntity);
	}

	private RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace, Entity hitEntity) {
		this.hitPosition = hitPosition.clone();
		this.hitBlock = hitBlock;
		this.hitBlockFace = hitBlockFace;
		this.hitEntity = hitEntity;
	}

}
