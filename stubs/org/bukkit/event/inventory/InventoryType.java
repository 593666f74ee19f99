/* Stand-in for the Bukkit API (no server can be had here): kinds of inventory with their default size and title. */
package org.bukkit.event.inventory;

public enum InventoryType {
	/**
	 * Only some of Bukkit's types.
	 */
	CHEST(27, "Chest"), DISPENSER(9, "Dispenser"), DROPPER(9, "Dropper"), FURNACE(3, "Furnace"), CRAFTING(5, "Crafting"),
	PLAYER(41, "Player"), ENDER_CHEST(27, "Ender Chest"), HOPPER(5, "Item Hopper"),
	BARREL(27, "Barrel"), BLAST_FURNACE(3, "Blast Furnace"), SMOKER(3, "Smoker");

	private final int size;
	private final String title;

	InventoryType(int size, String title) {
		this.size = size;
		this.title = title;
	}

	public int getDefaultSize() {
		return size;
	}

	public String getDefaultTitle() {
		return title;
	}
}
