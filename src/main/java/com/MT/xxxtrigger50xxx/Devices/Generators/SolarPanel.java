/*
 * Registers the day-running light panel, with a base output of 2 power per producing action. It is
 * listed in the power menu and crafted under the BASIC recipe type.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Makes power by day under an open sky (see LightPanel).
 */
public class SolarPanel extends LightPanel {

	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Solar Panel";

	public SolarPanel(Location loc) {
		// With false, LightPanel produces while world time modulo 24000 is under 12000; a
		// mirror-boosted action yields 2 + 2 = 4.
		super(loc, classSpacedNamed, 2, false);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, SolarPanel.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new SolarPanel(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.DAYLIGHT_DETECTOR));
		ings.add(MineItems.getIndustrialItem("Copper Plate", 2));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		// This item is in turn an ingredient of the Moonlight Panel recipe, so that recipe depends
		// on this one being reachable.
		RecipeUtils.addDefaultRecipe(new SolarPanel(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
