/* Stand-in for the Bukkit API (no server can be had here): block data hung on a floor, wall or ceiling (levers, buttons). */
package org.bukkit.block.data;

public interface FaceAttachable extends BlockData {
	enum AttachedFace {
		FLOOR, WALL, CEILING
	}

	AttachedFace getAttachedFace();

	void setAttachedFace(AttachedFace face);
}
