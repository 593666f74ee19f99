package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;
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
 * The night counterpart of the Solar Panel: power by night under an open sky, doubled for each
 * point of mirrorBoost spent.
 */
public class MoonlightPanel extends Device {

	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Moonlight Panel";

	public int mirrorBoost = 0;
	private int lastPower = 0;

	public MoonlightPanel(Location loc) {
		super(loc);
		setMaterial("DAYLIGHT_DETECTOR");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		setStoreForm(false);
		setPowerGen(1);
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		SolarPanel.showGeneration(this, lastPower, mirrorBoost);
	}

	@Override
	public void action() {
		setProducingPower(false);
		lastPower = 0;
		if(getGrid() == null) return;
		if(!SolarPanel.hasOpenSky(this)) {
			setFailReason("Sky is blocked");
			return;
		}
		if(SolarPanel.isDay(getWorld())) {
			setFailReason("No Moonlight");
			return;
		}
		int powerGen = getPowerGen();
		if(mirrorBoost > 0) {
			mirrorBoost--;
			powerGen += getPowerGen();
		}
		lastPower = powerGen;
		getGrid().addPower(this, powerGen);
		setProducingPower(true);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, MoonlightPanel.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new MoonlightPanel(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new SolarPanel(null).getDeviceStack());
		ings.add(new ItemStack(Material.TINTED_GLASS, 2));
		ings.add(MineItems.getIndustrialItem("Advanced Circuit"));
		RecipeUtils.addDefaultRecipe(new MoonlightPanel(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, false);
	}
}
