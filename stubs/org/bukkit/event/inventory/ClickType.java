/* Stand-in for the Bukkit API (no server can be had here): how a slot was clicked. */
package org.bukkit.event.inventory;

public enum ClickType {
	/**
	 * Bukkit has more click kinds than these.
	 */
	LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT;

	public boolean isLeftClick() {
		return this == LEFT || this == SHIFT_LEFT;
	}

	public boolean isRightClick() {
		return this == RIGHT || this == SHIFT_RIGHT;
	}

	public boolean isShiftClick() {
		return this == SHIFT_LEFT || this == SHIFT_RIGHT;
	}
}
