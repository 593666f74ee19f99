/*
 * Builds two shared menu items on demand: a yellow glass pane with a blank name used as slot
 * filler, and an arrow titled Return.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.MineItems;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MainMenu {

	/**
	 * The filler of menu slots that hold nothing.
	 */
	public static ItemStack createGoldPane() {
		return TUItems.createItem(Material.YELLOW_STAINED_GLASS_PANE, " ");
	}

	public static ItemStack createReturnArrow() {
		return TUItems.createItem(Material.ARROW, MineItems.buttonTitle() + "Return");
	}
}
