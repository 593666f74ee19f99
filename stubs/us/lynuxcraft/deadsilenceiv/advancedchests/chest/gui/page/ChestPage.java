/* Stand-in for the AdvancedChests API, which cannot be had here: paged chests kept in memory by block. */
package us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;

public class ChestPage<T> {
	private final Inventory inventory;

	public ChestPage(int size) {
		inventory = Bukkit.createInventory(null, size, "Advanced Chest");
	}

	public Inventory getBukkitInventory() {
		return inventory;
	}
}
