/* Stand-in for the Bukkit API (no server can be had here): a player's 41 slots: 0-8 hotbar, 9-35 main, 36-39 boots..helmet, 40 off hand. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

	/**
	 * Nothing here changes it, so it stays 0 and the main hand is hotbar slot 0; Bukkit has
	 * setHeldItemSlot.
	 */
	private int heldItemSlot;

	public PlayerInventory(HumanEntity holder) {
		super(holder, InventoryType.PLAYER);
	}

	@Override
	public HumanEntity getHolder() {
		return (HumanEntity) super.getHolder();
	}

	@Override
	protected int storageSize() {
		return 36;
	}

	public ItemStack getItemInMainHand() {
		ItemStack stack = getItem(heldItemSlot);
		return stack != null ? stack : new ItemStack(Material.AIR);
	}

	public void setItemInMainHand(ItemStack stack) {
		setItem(heldItemSlot, stack);
	}

	public ItemStack getItem(EquipmentSlot slot) {
		ItemStack stack = getItem(index(slot));
		return stack != null ? stack : new ItemStack(Material.AIR);
	}

	public void setItem(EquipmentSlot slot, ItemStack stack) {
		setItem(index(slot), stack);
	}

	private int index(EquipmentSlot slot) {
		switch(slot) {
		case HAND: return heldItemSlot;
		case OFF_HAND: return 40;
		case FEET: return 36;
		case LEGS: return 37;
		case CHEST: return 38;
		default: return 39;
		}
	}
}
