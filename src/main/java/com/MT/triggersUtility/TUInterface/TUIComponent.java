package com.MT.triggersUtility.TUInterface;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A fixed button of an interface: a stack in a slot, told when it is left-clicked.
 */
public class TUIComponent {
	private final int slot;
	private final ItemStack stack;

	public TUIComponent(int slot, ItemStack stack) {
		this.slot = slot;
		this.stack = stack;
	}

	/**
	 * Called for left clicks on its slot. For the left and right components it runs after the page
	 * turn, or even when there was no page to turn.
	 */
	public void onLeftClick(Player player) {

	}

	int getSlot() {
		return slot;
	}

	ItemStack getStack() {
		return stack;
	}
}
