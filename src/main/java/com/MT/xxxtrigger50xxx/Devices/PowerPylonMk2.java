/*
 * Registers an upgraded pylon that keeps all of PowerPylon's behaviour and changes only its name
 * and head item. It is crafted as an advanced recipe from one basic pylon item plus steel plates
 * and copper cable.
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
 * A pylon of reach 25 and search 37.
 */
public class PowerPylonMk2 extends PowerPylon {

	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Power Pylon Mk2";

	public PowerPylonMk2(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		// The parent constructor already built the head item under the basic pylon's name, so it
		// is rebuilt here after the rename.
		updateDeviceHeadItem();
	}

	/**
	 * Static methods are not overridden, so this and PowerPylon.addDevice must each be called to
	 * register both tiers.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerPylonMk2.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerPylonMk2(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new PowerPylon(null).getDeviceStack());
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 8));
		RecipeUtils.addDefaultRecipe(new PowerPylonMk2(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, false);
	}
}
