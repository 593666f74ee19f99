/*
 * Registers the top pylon tier. It inherits the pylon's timer and UI, swaps the block to an
 * observer and sets a grid range of 20. It is crafted as an advanced recipe from a Mk2 pylon item
 * with circuits and steel.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A pylon whose reach is its grid range (20) and whose search is one and a half times that.
 */
public class PowerSubstation extends PowerPylon {

	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Power Substation";

	public PowerSubstation(Location loc) {
		super(loc);
		setMaterial("OBSERVER");
		deviceName = classSpacedNamed;
		// Replaces whatever grid range the parent constructor left in place.
		setGridRange(20);
		// Called last so the head item picks up both the observer material and the new name set
		// above.
		updateDeviceHeadItem();
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerSubstation.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerSubstation(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new PowerPylonMk2(null).getDeviceStack());
		ings.add(MineItems.getIndustrialItem("Advanced Circuit", 2));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		RecipeUtils.addDefaultRecipe(new PowerSubstation(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, false);
	}
}
