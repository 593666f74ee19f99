package com.MT.xxxtrigger50xxx.Guide;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.bukkit.inventory.ItemStack;

public class ItemMenu {

	/*
	 * The guide's device pages: each registered device item under its category, in the order the
	 * devices were registered.
	 */

	public static enum Category {
		POWER, AUTOMATION, LOGISTICS, DEFENSE, MANUFACTORING;
	}

	public static LinkedHashMap<Category, LinkedHashMap<String, ItemStack>> deviceStacks = new LinkedHashMap<Category, LinkedHashMap<String, ItemStack>>();
	// Devices the guide marks out on their page
	public static HashSet<String> markedDevices = new HashSet<String>();

	public static void registerDeviceStack(String name, Category category, ItemStack stack, boolean marked) {
		// Categories and devices keep the order of their first registration. Registering a name
		// again replaces its stack in place.
		deviceStacks.computeIfAbsent(category, c -> new LinkedHashMap<String, ItemStack>()).put(name, stack);
		// A false flag never clears an earlier mark.
		if(marked) markedDevices.add(name);
	}
}
