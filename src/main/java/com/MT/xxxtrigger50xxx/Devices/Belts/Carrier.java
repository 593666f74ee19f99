/*
 * Sets up the shared device UI and maps slot enums onto inventory slots by ordinal; subclasses
 * read and write carried items through getCarried and setCarried.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * What belts and lifts share: four carrying slots, inventory slots 0 to 3 (a slot enum's ordinal),
 * acting every second.
 */
public abstract class Carrier extends Device {
	private static final long serialVersionUID = 1L;

	public Carrier(Location loc, String name, String material) {
		super(loc);
		deviceName = name;
		setMaterial(material);
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		ArrayList<Integer> slots = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3));
		// The same four slots can be clicked and taken from as output.
		setClickableSlots(slots);
		setOutputSlots(slots);
	}

	protected ItemStack getCarried(Enum<?> slot) {
		ItemStack stack = getInventory().getItem(slot.ordinal());
		// Empty slots and air both read as null, so callers test only null.
		return TUItems.isValid(stack) ? stack : null;
	}

	protected void setCarried(ItemStack stack, Enum<?> slot) {
		getInventory().setItem(slot.ordinal(), stack);
	}

	@Override
	public void updateUI() {
		// The info icon goes in slot 4, just after the four carrying slots.
		showInfoUI(4, createInfoIcon());
	}
}
