/*
 * Turns stored heat and water into steam on each action and reports why a cycle was skipped. Heat
 * comes in only through giveHeat and is capped at maxHeat. Water arrives in the liquid tanks from
 * outside. Steam leaves through LiquidUtil.moveLiquids to adjoining devices that accept it.
 * addDevice registers the class under its spaced name, lists it in the power menu and adds its
 * advanced recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Takes heat from a reactor beside it; each action with neededHeat heat and neededWater water
 * makes producedSteam steam, which it pushes into the devices beside it.
 */
public class HeatExchanger extends Device {

	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Heat Exchanger";

	public static int neededWater = 10;
	public static int neededHeat = 2;
	public static int producedSteam = 20;
	/**
	 * Heat above this cap is dropped, so neighbours cannot bank more than 50 cycles' worth at
	 * neededHeat 2.
	 */
	private static int maxHeat = 100;

	/**
	 * Heat is kept as a plain field rather than a liquid tank, so only giveHeat fills it and only
	 * action drains it.
	 */
	private int heat = 0;

	public HeatExchanger(Location loc) {
		super(loc);
		setMaterial("BLAST_FURNACE");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		setStoreForm(false);
		addLiquidType(LiquidType.WATER, 1000);
		addLiquidType(LiquidType.STEAM, 1000);
		updateDeviceHeadItem();
	}

	public void giveHeat(int amount) {
		// Extra heat is lost at the cap: heat 95 plus 10 gives min(100, 105) = 100.
		heat = Math.min(maxHeat, heat + amount);
	}

	@Override
	public void updateUI() {
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Heat", heat + "/" + maxHeat));
		lore.add(MineUtil.colon(" Water", getStoredLiquid(LiquidType.WATER) + "/" + getMaxLiquid(LiquidType.WATER)));
		lore.add(MineUtil.colon(" Steam", getStoredLiquid(LiquidType.STEAM) + "/" + getMaxLiquid(LiquidType.STEAM)));
		showInfoUI(0, TUItems.createItem(Material.BLAST_FURNACE, MineItems.whiteBold() + "Heat Exchanger", withFailReason(lore)));
	}

	@Override
	public void action() {
		// The checks run in this order, and only the first one that fails sets the reason. A cycle
		// is all or nothing: heat and water are spent only when the full 20 steam fits.
		if(heat < neededHeat) {
			setFailReason("Needs Heat");
		}else if(!hasLiquid(LiquidType.WATER, neededWater)) {
			setFailReason("Missing Water");
		}else if(getStoredLiquid(LiquidType.STEAM) + producedSteam > getMaxLiquid(LiquidType.STEAM)) {
			setFailReason("Steam Tank Full");
		}else {
			heat -= neededHeat;
			removeLiquid(LiquidType.WATER, neededWater);
			addLiquid(LiquidType.STEAM, producedSteam);
			logLiquids();
		}
		// This runs after every action, failed or not, so stored steam keeps draining to
		// neighbours while production is stalled, for example when the tank is full.
		LiquidUtil.moveLiquids(this, LiquidType.STEAM);
	}

	private void logLiquids() {
		// Without a grid the cycle still runs; only the logging is skipped.
		if(getGrid() == null) return;
		getGrid().getLogger().logLiquid(LiquidType.WATER, -neededWater);
		getGrid().getLogger().logLiquid(LiquidType.STEAM, producedSteam);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, HeatExchanger.class);
		// A device built at a null location only supplies the item stack for the menu entry and
		// the recipe result.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new HeatExchanger(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 6));
		ings.add(MineItems.getIndustrialItem("Copper Plate", 4));
		ings.add(MineItems.getIndustrialItem("Engine Unit"));
		RecipeUtils.addDefaultRecipe(new HeatExchanger(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, false);
	}
}
