package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

/**
 * Founds a power grid when no grid is in reach, and connects the devices around it (reach 15,
 * search 22; a wall, a block and a fence pole on top triple the search and hang power lines).
 */
public class PowerPylon extends Device {

	/**
	 * Pylons are serialized; lastAbove is transient, so it comes back null after a load.
	 */
	private static final long serialVersionUID = 1L;

	public enum PowerLineType {
		PARTICLE, BLOCK_DISPLAY, NONE
	}

	/**
	 * How power lines between upgraded pylons are drawn.
	 */
	public static PowerLineType lineType = PowerLineType.BLOCK_DISPLAY;

	private static String classSpacedNamed = "Power Pylon";

	/**
	 * addDevice also builds pylons with a null location, for the guide item and the recipe.
	 */
	public PowerPylon(Location loc) {
		super(loc);
		setMaterial("LIGHTNING_ROD");
		deviceName = classSpacedNamed;
		setActionTimer(5);
		setUseUI(true);
		setOpenable(true);
		setStoreForm(false);
		isPylon = true;
		displayLockedHorizontal = true;
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		showInfoUI(0, createInfoIcon());
	}

	@Override
	public void action() {
		checkPylonVisualUpdate();
	}

	/**
	 * Null at first and after every load, and a block type is never null, so the first check after
	 * a load always flags a rescan.
	 */
	private transient Material lastAbove;
	/**
	 * Flags the upgrade structure (wall, block and fence pole above) for a rescan when the block
	 * above has changed since the last check, also for changes no player made. The block is read only
	 * while the pylon's chunk is loaded.
	 */
	public void checkPylonVisualUpdate() {
		if(!isChunkLoaded()) return;
		Material above = getLocationREADONLY().getBlock().getRelative(BlockFace.UP).getType();
		if(above != lastAbove) {
			lastAbove = above;
			doPlyonUpdate = true;
		}
	}

	/**
	 * The guide item and the recipe result are separate fresh stacks from pylons with no location.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerPylon.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerPylon(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.IRON_BARS, 4));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 4));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 2));
		RecipeUtils.addDefaultRecipe(new PowerPylon(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
