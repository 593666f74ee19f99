package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Levelled;
import org.bukkit.inventory.ItemStack;

/**
 * Fills its water tank from the water source blocks connected to it (each source gives
 * waterPerSource a second, counting up to maxSources within range 5) and pushes the water into
 * the devices beside it.
 */
public class Pump extends Device {

	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Pump";

	public static int maxWater = 1000;
	private static int maxSources = 10;
	private static int waterPerSource = 5;

	private int sources = 0;
	private int rescan = 10;

	public Pump(Location loc) {
		super(loc);
		setMaterial("CAULDRON");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		setStoreForm(false);
		addLiquidType(LiquidType.WATER, maxWater);
		// A null location, as for the menu instance, counts zero sources.
		sources = calculateSourceWaterBlocks(loc, maxSources, 5);
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Water", getStoredLiquid(LiquidType.WATER) + "/" + maxWater));
		lore.add(MineUtil.colon(" Water Sources", sources + "/" + maxSources));
		lore.add(MineUtil.colon(" Pumping", sources * waterPerSource + "/s"));
		showInfoUI(0, TUItems.createItem(Material.WATER_BUCKET, MineItems.whiteBold() + "Pump", withFailReason(lore)));
	}

	@Override
	public void action() {
		// Rescans only while a player is near; farther away the last count stands.
		if(closestPlayerDistance <= MineMain.distantDistance) {
			rescan--;
			if(rescan <= 0) {
				sources = calculateSourceWaterBlocks(getLocationREADONLY(), maxSources, 5);
				// With a player near, this rescans every 10 actions.
				rescan = 10;
			}
		}
		if(sources <= 0) {
			setFailReason("No Water Source");
		}else {
			// Example: 4 sources add 20 water in one action.
			addLiquid(LiquidType.WATER, sources * waterPerSource);
		}
		LiquidUtil.moveLiquids(this, LiquidType.WATER);
	}

	/**
	 * A pump fills only from water sources; pumps side by side would otherwise hand their water
	 * back and forth and feed nothing else.
	 */
	@Override
	public boolean acceptsLiquid(LiquidType type) {
		return false;
	}

	/**
	 * Counts the water source blocks reached from the location through face-adjacent water,
	 * within range blocks on each axis, up to max. A null location counts none.
	 */
	public static int calculateSourceWaterBlocks(Location location, int max, int range) {
		if(location == null || location.getWorld() == null) return 0;
		Block start = location.getBlock();
		HashSet<Block> visited = new HashSet<Block>();
		LinkedList<Block> queue = new LinkedList<Block>();
		// The start block is marked visited but never counted.
		visited.add(start);
		queue.add(start);
		int count = 0;
		// Stops early once max sources are found.
		while(!queue.isEmpty() && count < max) {
			Block block = queue.poll();
			for(BlockFace face : LiquidUtil.sides) {
				Block next = block.getRelative(face);
				// Only water extends the search, so sources cut off by other blocks are not
				// reached.
				if(next.getType() != Material.WATER || visited.contains(next)) continue;
				// With range 5 the search stays in an 11 by 11 by 11 cube around the start.
				if(Math.abs(next.getX() - start.getX()) > range || Math.abs(next.getY() - start.getY()) > range || Math.abs(next.getZ() - start.getZ()) > range) continue;
				visited.add(next);
				queue.add(next);
				// Water with no level, or with level 0, is a source. Flowing water is walked
				// through but not counted.
				if(!(next.getBlockData() instanceof Levelled) || ((Levelled) next.getBlockData()).getLevel() == 0) {
					count++;
					if(count >= max) break;
				}
			}
		}
		return count;
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Pump.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Pump(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.CAULDRON));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 4));
		ings.add(MineItems.getIndustrialItem("Engine Unit"));
		RecipeUtils.addDefaultRecipe(new Pump(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
