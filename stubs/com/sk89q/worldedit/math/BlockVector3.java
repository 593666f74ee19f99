/* Stand-in for the WorldEdit API (used by WorldGuard), which cannot be had here. */
package com.sk89q.worldedit.math;

public class BlockVector3 {
	private final int x, y, z;

	private BlockVector3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BlockVector3 at(int x, int y, int z) {
		return new BlockVector3(x, y, z);
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int z() {
		return z;
	}
}
