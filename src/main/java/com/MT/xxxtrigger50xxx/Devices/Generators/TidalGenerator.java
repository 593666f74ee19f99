/*
 * Runs a power generator that feeds its grid each action, but only while the blocks to the left
 * and right of its facing are water or waterlogged. action scales the base output by the iron
 * trapdoors beside it, the nearby water volume, crowding by other tidal generators, a boost while
 * a kite item lasts, a world-time tidal curve with a per-planet factor, and storms. updateUI
 * rebuilds the power item in slot 13 from the values action caches in fields. Costly checks such
 * as flooding, the neighbour count and the water scan run only while a player is nearby, and the
 * last results are reused otherwise.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TidalGenerator extends Device {
	
	private static final long serialVersionUID = -3929409111254451315L;
	
	/**
	 * Facing of the smoker block, read lazily in action; being transient, it is read again after
	 * the device is loaded.
	 */
	private transient BlockFace faceDir;
	
	/**
	 * Source water blocks counted by Pump.calculateSourceWaterBlocks and compared with
	 * requiredWater to scale output.
	 */
	private int waterSize = 0;
	private int lastPower = 0;
	
	/**
	 * Water count for full output; 75 blocks would give x0.5.
	 */
	private static int requiredWater = 150;

	public TidalGenerator(Location loc) {
		super(loc);
		this.setMaterial("SMOKER");
		this.deviceName = "Tidal Generator";
		this.setActionTimer(2);
		this.setOpenable(true);
		this.setGridRange(10);
		this.setStoreForm(false);
		this.setPowerGen(10);
		this.setUseUI(true);
		this.setDeviceCrowding(true);
		this.crowdingDistance = 10;
		
		waterSize = Pump.calculateSourceWaterBlocks(loc, requiredWater, 6);

		this.setModuleSlots(3);
		
		this.setUseProdModules(false);
		this.setUseEffModules(false);
	}
	
	@Override
	public void postCreate(boolean isFirstTime) {
		this.useAutoSlots();
		this.useAutoUI();
		this.setUseUI(true);
	}
	
	@Override
	public void updateUI() {

		this.useAutoUI();

		// Power Info
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD
				+ " Production:" + ChatColor.WHITE + " " + lastPower + MineItems.getEnergyIcon() + "/" + this.getPowerGen() + MineItems.getEnergyIcon());
		
		// The shown percentage leaves out the planet factor that action applies, and with no world
		// cached yet getTidalLevel returns 1.0, shown as 100%.
		int tidalLevel = (int) (this.getTidalLevel(this.lastWorld)*100);
		
		ChatColor color = ChatColor.WHITE;
		
		// Later checks override earlier ones: 80 and up is green, 51 to 79 white, 31 to 50 yellow,
		// 30 and below red.
		if (tidalLevel >= 80) {
			color = ChatColor.GREEN;
		}
		
		if (tidalLevel <= 50) {
			color = ChatColor.YELLOW;
		}
		
		if (tidalLevel <= 30) {
			color = ChatColor.RED;
		}
		
		lore.add(MineUtil.colon(" Tidal Level", ""+color+tidalLevel+"%"));
		
		if (this.kelp > 0) {
			// Kelp is shown out of 100, the amount at which action drops one kelp item.
			lore.add(MineUtil.colon(" Kelp Buildup", "" + TUMaths.roundDouble((double) this.kelp/100.0 * 100.0,2) + "%"));
		}
		
		if(this.kitedurability > 0) {
			// 2700 is the durability a fresh kite sets in boost.
			lore.add(MineUtil.colon(" Kite Durability", "" + TUMaths.roundDouble((double) this.kitedurability/2700.0 * 100.0,2) + "%"));
		}
		
		if (!this.isFlooded) {
			lore.add(ChatColor.RED + " - Missing water on left or right side " + ChatColor.BOLD + "x0.0⚡");
		}
		
		if (this.waterSize < requiredWater) {
			lore.add(ChatColor.YELLOW + " - Small water source " + ChatColor.BOLD + "x" + TUMaths.roundDouble((double) this.waterSize / requiredWater, 2) + "⚡");
		}
		
		if (this.lastEff != 1.0) {
			// Shows the trapdoor multiplier cached by action, which is 0.34 plus 0.33 for each
			// iron trapdoor.
			lore.add(ChatColor.YELLOW + " - Missing trapdoor " + ChatColor.BOLD + "x" + this.lastEff + "⚡");
		}
		
		if (this.lastTidalLoss > 0.0) {
			double conv = (1.0-this.lastTidalLoss);
			lore.add(ChatColor.YELLOW + " - Tidal device crowding " + ChatColor.BOLD + "x" + TUMaths.roundDouble(conv, 2) + "⚡");
		}
		
		if (this.lastWorld != null && this.lastWorld.hasStorm()) {
			lore.add(ChatColor.GREEN + " + Storm " + ChatColor.BOLD + "x2.0⚡");
		}

		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Power Generation", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);

		Inventory inv = this.getInventory();
		inv.setItem(13, powerStack);
	}

	/**
	 * Recomputed only while a player is nearby; transient and false by default, so after loading
	 * nothing is produced until a player comes near.
	 */
	private transient boolean isFlooded = false;
	/**
	 * Trapdoor multiplier from the last action, reused when no player is within 8 blocks; it
	 * starts at 0.0, so output is zero until a player has been that close.
	 */
	private double lastEff = 0.0;
	private double lastTidalLoss = 0.0;
	/**
	 * Other tidal generators within 15 blocks, refreshed only while a player is nearby.
	 */
	private int lastTidalCount = 0;
	/**
	 * Counts down once per nearby action; the water scan reruns when it reaches zero.
	 */
	private int rescan = 0;
	private transient World lastWorld;

	@Override
	public void action() {
		
		if (this.lastWorld == null) {
			this.lastWorld = this.getLocation().getWorld();
		}

		if (this.getGrid() == null) {
			return;
		}
		
		int out = this.getOutputSlot();
		
		// A running kite can drop kelp and other items, so it stops the generator when no output
		// slot is free.
		if (this.kitedurability > 0 && out == -1) {
			this.setFailReason("No output space");
			return;
		}
		
		// Kelp grows by 4 per boosted action, so one kelp item drops about every 25 boosted
		// actions.
		if (this.kelp >= 100 && this.kitedurability > 0) {
			this.getInventory().setItem(out, new ItemStack(Material.KELP));
			this.kelp -= 100;
		}
		
		final Block block = this.getLocation().getBlock();
		this.setProducingPower(false);

		if (this.faceDir == null) {
			// The cast needs the block to still be a smoker.
			Smoker smoker = (Smoker) block.getState();
			Directional directionalData = (Directional) smoker.getBlockData();
			this.faceDir = directionalData.getFacing();
		}
		
		final boolean isPlayerNear = TUMaths.isPlayerNearby(block.getLocation(), MineMain.distantDistance);
		
		// Left and right are the facing turned by 90 and 270 degrees.
		final Block leftBlock = block.getRelative(TUMaths.rotateBlockFace(this.faceDir, 90));
		final Block rightBlock = block.getRelative(TUMaths.rotateBlockFace(this.faceDir, 270));

		if (isPlayerNear) {
			this.isFlooded = isBlockWaterlogged(leftBlock) && isBlockWaterlogged(rightBlock);
		}

		if (!this.isFlooded) {
			return;
		}

		double eff = 0.34;

		// Trapdoors are only checked with a player within 8 blocks; each adds 0.33, so one gives
		// 0.67.
		if (this.closestPlayerDistance <= 8) {

			if (leftBlock.getType().equals(Material.IRON_TRAPDOOR)) {
				eff += 0.33;
				if(isPlayerNear) {
					setTrapdoorState(leftBlock, true);
	
					// Opens the trapdoor now and closes it 30 ticks later in a task scheduled on
					// the main thread.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					@Override
						public void run() {
							setTrapdoorState(leftBlock, false);
					}
					}, 30L);
				}
			}

			if (rightBlock.getType().equals(Material.IRON_TRAPDOOR)) {
				eff += 0.33;
				if(isPlayerNear) {
					setTrapdoorState(rightBlock, true);
	
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					@Override
						public void run() {
							setTrapdoorState(rightBlock, false);
					}
					}, 30L);
				}
			}
		}
		else {

			eff = this.lastEff;
		}

		if (isPlayerNear) {
			ArrayList<Device> tidalDevices = Device.getNearbyDevicesByType(this.getLocation(), 15, "Tidal Generator");
			// Each device counted past the first takes 10% off the output, capped at 100%: two
			// others give 0.2.
			this.lastTidalCount = tidalDevices.size()-1;
			
			this.rescan -= 1;
			
			if (this.rescan <= 0) {
				this.waterSize = Pump.calculateSourceWaterBlocks(this.getLocation(), requiredWater, 6);
				this.rescan = 30;
			}
		}

		double tidalLoss = 0.0;

		if (this.lastTidalCount > 0) {
			tidalLoss = ((double)this.lastTidalCount) * 0.1;
			if (tidalLoss > 1.0) {tidalLoss = 1.0;}
		}
		this.lastTidalLoss = tidalLoss;

		this.lastEff = eff;

		// Each step truncates to int. With base 10, one trapdoor, 75 water blocks and loss 0.2:
		// 10×0.67→6, 6×0.5→3, 3−0.6→2.
		int powerGen = (int) (this.getPowerGen() * eff);
		powerGen = (int) (powerGen * ((double) this.waterSize / requiredWater));

		powerGen = (int) (powerGen - powerGen*tidalLoss);

		// The tidal level and planet factor are applied after the boost doubling.
		final double tidalLevel = this.planetAdjustment(this.getTidalLevel(this.lastWorld));

		if (this.boost()) {

			powerGen *= 2;
			this.kelp += 4;

			boolean produced = false;

			// The rolls are tried in order and at most one item comes per action; produced is set
			// even without a free slot, so a full inventory still skips the later rolls.
			if (Math.random() <= 0.02) {

				out = this.getOutputSlot();

				if (out != -1) {
					getInventory().setItem(out, new ItemStack(Material.STICK));
				}
				produced = true;
			}

			if (Math.random() <= 0.02 && !produced) {

				out = this.getOutputSlot();

				if (out != -1) {
					getInventory().setItem(out, MineItems.getIndustrialItem("Plastic Bar"));
				}
				produced = true;
			}

			if (Math.random() <= 0.01 && !produced) {

				out = this.getOutputSlot();

				if (out != -1) {
					getInventory().setItem(out, new ItemStack(Material.COD));
				}
				produced = true;
			}
		}

		// At world time 3000 the level is 0.5, so 4 becomes 2.
		powerGen = (int) (powerGen * tidalLevel);

		// In a storm?
		if (this.lastWorld.hasStorm()) {
			powerGen = (int) (powerGen * 2.0);
		}
		
		this.lastPower = powerGen;
		
		this.getGrid().addPower(this, powerGen);
		this.setProducingPower(true);
	}
	
	private int kelp = 0;
	private static ItemStack boostStack = MineItems.getIndustrialItem("Tidal Kite");
	private int kitedurability = 0;

	/**
	 * Each boosted action uses one durability. When durability is empty, it takes one kite from
	 * the input and sets 2700, and that action counts as boosted. With no kite it returns false.
	 */
	private boolean boost() {
		
		if (this.kitedurability > 0) {
			this.kitedurability -= 1;
			return true;
		}

		ItemStack stack = this.getInputStack(boostStack);
		if (stack != null) {
			stack.setAmount(stack.getAmount() - 1);
			this.kitedurability = 2700;
			return true;
		}
		return false;
	}
	
	/**
	 * Multiplies by the planet's tidal factor when the world belongs to a planet, and otherwise
	 * leaves the level as it is.
	 */
	public double planetAdjustment(double tidalLevel) {

		Planet planet = PlanetHandler.getPlanetByWorld(this.getLocationREADONLY().getWorld().getName());

		if (planet != null) {
			return tidalLevel * planet.getTidalLevels();
		}

		return tidalLevel;
	}
	
	/**
	 * A triangle wave over world time with a period of 12000 ticks: 0 at times 0 and 12000, 1 at
	 * 6000 and 18000. For example, 9000 gives 1 − 3000/6000 = 0.5.
	 */
	public double getTidalLevel(World world) {

		if (world == null) {
			return 1.0;
		}

		long time = world.getTime();

		// Normalize time to a value between 0 and 23999
		time = time % 24000;

		// Linear transition model
		if (time >= 0 && time < 6000) {
			// Sunrise: 0 -> 6000 linearly from 0 to 1
			return (double) time / 6000.0;
		}
		else if (time >= 6000 && time < 12000) {
			// Noon -> Sunset: 6000 -> 12000 linearly from 1 to 0
			return 1.0 - ((double) (time - 6000) / 6000.0);
		}
		else if (time >= 12000 && time < 18000) {
			// Sunset -> Midnight: 12000 -> 18000 linearly from 0 to 1
			return (double) (time - 12000) / 6000.0;
		}
		else {
			// Midnight -> End of day: 18000 -> 24000 linearly from 1 to 0
			return 1.0 - ((double) (time - 18000) / 6000.0);
		}
	}

	private static void setTrapdoorState(Block block, boolean open) {
		// The type check guards the cast, because the block may have changed before the delayed
		// close runs.
		if (block.getType() == Material.IRON_TRAPDOOR) {
			Openable openable = (Openable) block.getBlockData();
			openable.setOpen(open);
			block.setBlockData(openable);
		}
	}

	public static boolean isBlockWaterlogged(Block block) {
		// First check if the block itself is water.
		if (block.getType().equals(Material.WATER)) {
			return true;
		}

		// Otherwise, check if it's waterlogged (applies to slabs and other blocks).
		BlockData blockData = block.getBlockData();
		// Only block data that can hold water, such as slabs, reports waterlogging; other blocks
		// give false.
		if (blockData instanceof Waterlogged) {
			return ((Waterlogged) blockData).isWaterlogged();
		}

		return false;
	}
	
	/**
	 * Registers the class under its name, its menu stack, and a basic recipe of smooth stone and
	 * two copper cables, using instances built with a null location.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put("Tidal Generator", TidalGenerator.class);

		ItemMenu.registerDeviceStack("Tidal Generator", ItemMenu.Category.POWER,
				new TidalGenerator(null).getDeviceStack(), true);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));

		RecipeUtils.addDefaultRecipe(new TidalGenerator(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}

}
