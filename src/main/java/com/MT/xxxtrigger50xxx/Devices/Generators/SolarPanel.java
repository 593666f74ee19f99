package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Makes power by day under an open sky. Each point of mirrorBoost a Solar Mirror hands over is
 * spent on one producing action, which then makes twice the power.
 */
public class SolarPanel extends Device {

	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Solar Panel";

	public int mirrorBoost = 0;
	private int lastPower = 0;

	public SolarPanel(Location loc) {
		super(loc);
		setMaterial("DAYLIGHT_DETECTOR");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		setStoreForm(false);
		setPowerGen(2);
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		showGeneration(this, lastPower, mirrorBoost);
	}

	@Override
	public void action() {
		setProducingPower(false);
		lastPower = 0;
		if(getGrid() == null) return;
		if(!hasOpenSky(this)) {
			setFailReason("Sky is blocked");
			return;
		}
		if(!isDay(getWorld())) {
			setFailReason("No Sunlight");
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

	/**
	 * The sky is read only while the device's chunk is loaded; otherwise the last reading stands.
	 */
	static boolean hasOpenSky(Device device) {
		if(device.isChunkLoaded()) device.skyBlocked = device.getLocationREADONLY().getBlock().getRelative(BlockFace.UP).getLightFromSky() < 15;
		return !device.skyBlocked;
	}

	static boolean isDay(World world) {
		return world.getTime() % 24000 < 12000;
	}

	static void showGeneration(Device device, int lastPower, int mirrorBoost) {
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD + " Production:" + ChatColor.WHITE + " " + lastPower
				+ MineItems.getEnergyIcon() + "/" + device.getPowerGen() + MineItems.getEnergyIcon());
		if(mirrorBoost > 0) {
			lore.add(MineUtil.colon(" Mirror Boost", "" + mirrorBoost));
		}
		if(!device.getFailReason().equals("None")) {
			lore.add(ChatColor.RED + " - " + device.getFailReason());
		}
		ItemStack powerStack = TUItems.setModelData(TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Power Generation", lore), 9531);
		Inventory inv = device.getInventory();
		ItemStack pane = MainMenu.createGoldPane();
		for(int i = 0; i <= 26; i++) {
			if(i != 13) inv.setItem(i, pane);
		}
		inv.setItem(13, powerStack);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, SolarPanel.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new SolarPanel(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.DAYLIGHT_DETECTOR));
		ings.add(MineItems.getIndustrialItem("Copper Plate", 2));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		RecipeUtils.addDefaultRecipe(new SolarPanel(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
