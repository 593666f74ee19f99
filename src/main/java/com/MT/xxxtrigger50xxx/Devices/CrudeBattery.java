/*
 * A Battery2 that differs only in its name, its reduced capacity and a cheaper crude recipe. All
 * charging, drain and display behaviour is inherited unchanged.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.io.Serial;
import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CrudeBattery extends Battery2{

	@Serial
	private static final long serialVersionUID = 1L;

	public CrudeBattery(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		// Runs after the parent has set the full capacity, so it replaces it: max(floor(1000 *
		// 0.05), 50) = 50 at the default maximum, and 2000 would give 100.
		setCapacity((int) Math.max(Math.floor(maxBatteryCapacity*0.05), 50));
	}

	private static String classSpacedNamed = "Crude Battery";	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CrudeBattery.class);
		ItemMenu.registerDeviceStack(classSpacedNamed,ItemMenu.Category.POWER,new CrudeBattery(null).getDeviceStack(),false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE,8));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK,16));
		RecipeUtils.addDefaultRecipe(new CrudeBattery(null).getDeviceStack() ,ings,MTRecipe.RecipeType.CRUDE,false);
	}
}
