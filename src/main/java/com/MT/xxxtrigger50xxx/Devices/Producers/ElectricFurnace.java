/*
 * Each action checks grid power, then smelts one item from the first input stack that has a
 * furnace result. The action power is charged only when something was actually smelted.
 * getSmeltResult scans the server's registered recipes on every call and can also be used on its
 * own.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Smelts one input item an action by the server's furnace recipes, on grid power.
 */
public class ElectricFurnace extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Electric Furnace";

	public ElectricFurnace(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("BLAST_FURNACE");
		setActionTimer(1);
		setActionPower(4);
		setIdlePower(1);
		setPollutionGen(1);
		useAutoSlots();
		setOpenable(true);
		setUseUI(true);
		standardMoverBehavior = true;
		updateDeviceHeadItem();
	}

	@Override
	public void action() {
		if(getGrid() == null || !getGrid().hasPower(getActionPower())) {
			setFailReason("Not Enough Power");
			return;
		}
		for(ItemStack input : getInputItems()) {
			ItemStack result = getSmeltResult(input);
			if(result == null) continue;
			// The loop stops at the first smeltable input even if a later input's result would
			// fit.
			if(getOutputSlotFor(result) == -1) {
				setFailReason("No Output Space");
				return;
			}
			// Exactly one item is used per action, so a stack of 10 ore takes 10 actions.
			input.setAmount(input.getAmount() - 1);
			addOutput(result);
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
			return;
		}
		setFailReason("Nothing To Smelt");
	}

	public static ItemStack getSmeltResult(ItemStack input) {
		Iterator<Recipe> it = Bukkit.recipeIterator();
		while(it.hasNext()) {
			// Only FurnaceRecipe matches; blasting and smoking recipes are separate CookingRecipe
			// types and are skipped. The first match in iteration order wins.
			if(it.next() instanceof FurnaceRecipe recipe && recipe.getInputChoice().test(input)) {
				// Cloned so the caller can add or change the stack without touching the registered
				// recipe.
				return recipe.getResult().clone();
			}
		}
		return null;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ElectricFurnace.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new ElectricFurnace(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 2));
		RecipeUtils.addDefaultRecipe(new ElectricFurnace(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
