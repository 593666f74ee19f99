/* Stand-in for the Bukkit API (no server can be had here): an open view, top inventory over the player's own, addressed by raw slots as the client does. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {

	private final Inventory top, bottom;
	private final HumanEntity player;
	private final String title;

	public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
		this.top = top;
		this.bottom = bottom;
		this.player = player;
		this.title = title;
	}

	public Inventory getTopInventory() {
		return top;
	}

	public Inventory getBottomInventory() {
		return bottom;
	}

	public HumanEntity getPlayer() {
		return player;
	}

	public InventoryType getType() {
		return top.getType();
	}

	public String getTitle() {
		return title;
	}

	public int countSlots() {
		return top.getType() == InventoryType.CRAFTING ? 46 : top.getSize() + 36;
	}

	/** The inventory a raw slot belongs to (null outside the window). */
	public Inventory getInventory(int rawSlot) {
		if(rawSlot < 0 || rawSlot >= countSlots()) return null;
		return rawSlot < top.getSize() ? top : bottom;
	}

	/** A raw slot as the slot index of its own inventory. */
	public int convertSlot(int rawSlot) {
		if(rawSlot < top.getSize()) return rawSlot;
		if(top.getType() == InventoryType.CRAFTING) {
			if(rawSlot <= 8) return 44 - rawSlot;
			if(rawSlot <= 35) return rawSlot;
			return rawSlot == 45 ? 40 : rawSlot - 36;
		}
		int k = rawSlot - top.getSize();
		return k < 27 ? k + 9 : k - 27;
	}

	public ItemStack getItem(int rawSlot) {
		Inventory inventory = getInventory(rawSlot);
		return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
	}
}
