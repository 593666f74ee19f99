/* Stand-in for the Bukkit API (no server can be had here): a sign block entity (two sides of four lines). */
package org.bukkit.block;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public class Sign extends BlockState {
	private final SignSide front = new SignSide(), back = new SignSide();

	public Sign(Block block) {
		super(block);
	}

	public SignSide getSide(Side side) {
		return side == Side.FRONT ? front : back;
	}
}
