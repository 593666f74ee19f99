/*
 * Registers the night-running light panel, which makes 1 power per producing action, half the
 * Solar Panel's 2. It is crafted from a Solar Panel item, tinted glass and an Advanced Circuit
 * under the ADVANCED recipe type.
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
 * The night counterpart of the Solar Panel (see LightPanel).
 */
public class MoonlightPanel extends LightPanel {

	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Moonlight Panel";

	public MoonlightPanel(Location loc) {
		// The true flag makes LightPanel produce only while world time modulo 24000 is 12000 or
		// more; with a mirror boost an action yields 1 + 1 = 2.
		super(loc, classSpacedNamed, 1, true);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, MoonlightPanel.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new MoonlightPanel(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		// The recipe needs a whole Solar Panel item, so its stack is built from a panel at a null
		// location that is never placed.
		ings.add(new SolarPanel(null).getDeviceStack());
		ings.add(new ItemStack(Material.TINTED_GLASS, 2));
		ings.add(MineItems.getIndustrialItem("Advanced Circuit"));
		RecipeUtils.addDefaultRecipe(new MoonlightPanel(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, false);
	}
}
