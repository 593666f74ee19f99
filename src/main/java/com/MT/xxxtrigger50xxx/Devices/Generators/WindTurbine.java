/*
 * Runs a wind-powered generator that adds power to its grid each action. Its base rating is scaled
 * by the open air around it, crowding, the global wind level with storm, gust and per-planet
 * factors, and a doubling while a turbine blade item lasts. The air volume comes from a flood fill
 * of connected air in a box around the block and also decides hasClearence; it is rescanned every
 * 600 actions while a player is near. updateUI builds the power item in slot 13 from those cached
 * values. In the space world action returns without producing.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class WindTurbine extends Device {
	private static final long serialVersionUID = -3929409111254451315L;
	/**
	 * Connected air blocks found by the last getAirBlocks scan.
	 */
	private int airSize = 0;
	private int lastPower = 0;
	
	private static String classSpacedNamed = "Wind Turbine";

	public WindTurbine(Location loc) {
		super(loc);
		this.setMaterial("SMOKER");
		this.deviceName = classSpacedNamed;
		this.setActionTimer(1);
		this.setOpenable(true);
		this.setGridRange(10);
		this.setStoreForm(false);
		this.setPowerGen(10);
		this.setUseUI(true);
		this.setDeviceCrowding(true);
		this.crowdingDistance = 10;
		
		// The null check inside determineVolume covers the null location used by addDevice.
		this.determineVolume(loc);

		this.setModuleSlots(3);
		
		this.setUseProdModules(false);
		this.setUseEffModules(false);
		
		this.displayYawOffset = 90;
		
		this.updateDeviceHeadItem();
	}
	
	@Override
	public void postCreate(boolean isFirstTime) {
		this.useAutoSlots();
		this.useAutoUI();
		this.setUseUI(true);
	}
	
	private boolean hasClearence = true;
	/**
	 * With clearenceMin at 0.75, clearance needs at least 750 connected air blocks.
	 */
	private static int neededAirBlocks = 1000;
	private double clearenceMin = 0.75;
	
	private void determineVolume(Location loc) {
		
		if(loc == null) {return;}
		
		// The box spans 11×11×11 = 1331 blocks, from 3 below to 7 above; the start block is not
		// counted, so at most 1330.
		Location corner1 = loc.clone().add(-5,-3,-5);
		Location corner2 = loc.clone().add(5,7,5);
		
		airSize = getAirBlocks(Material.AIR, loc,corner1,corner2);
		
		this.hasClearence = airSize >= neededAirBlocks * this.clearenceMin;
		
	}
	
	/**
	 * Each missing fraction of the required air counts four times: 900 blocks gives 1 − 0.1×4 =
	 * 0.6, and 750 gives 0.0. Below 750 the result is negative, and action's final clamp turns the
	 * output to 0.
	 */
	private double volumeMod() {
		
		if(this.airSize >= neededAirBlocks) {return 1.0;}
		
		double base = this.airSize / (1.0*neededAirBlocks);
		
		double missing = 1-base;
		
		missing *= 4.0;
		
		return 1-missing;
	}

	@Override
	public void updateUI() {

		this.useAutoSlots();

		// Power Info
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD
				+ " Production:" + ChatColor.WHITE + " " + lastPower + MineItems.getEnergyIcon() + "/" + this.getPowerGen() + MineItems.getEnergyIcon());
		
		// The global wind level from MineMain.storyteller as a percentage; it is shown as 0 in the
		// space world, matching action, which produces nothing there.
		int speed = (int) (MineMain.storyteller.getWindLevel()*100);
		
		boolean inSpace = this.getWorld().getName().equals("MT_world_space");
		
		if(inSpace) {
			speed = 0;
		}
		
		ChatColor color = ChatColor.WHITE;
		
		// Later checks override earlier ones: 80 and up is green, 51 to 79 white, 31 to 50 yellow,
		// 30 and below red.
		if (speed >= 80) {
			color = ChatColor.GREEN;
		}
		
		if (speed <= 50) {
			color = ChatColor.YELLOW;
		}
		
		if (speed <= 30) {
			color = ChatColor.RED;
		}
		
		lore.add(MineUtil.colon(" Wind Speed", ""+color+speed+"%"));

		// The obstructed line replaces the partial-area line, because volumeMod is 0 or less below
		// the clearance threshold.
		if (!this.hasClearence) {
			lore.add(ChatColor.RED + "  - Too obstructed " + ChatColor.BOLD + "x0.0⚡");
		}
		
		else if(this.airSize < neededAirBlocks) {
			lore.add(ChatColor.YELLOW + "  - Obscured area " + ChatColor.BOLD + "x" + TUMaths.roundDouble(this.volumeMod(), 2) + "⚡");
		}

		if (this.getCrowdingEffeciency(0.1) != 1.0) {
			lore.add(ChatColor.YELLOW + "  - Wind turbine crowding " + ChatColor.BOLD + "x" + TUMaths.roundDouble(this.getCrowdingEffeciency(0.1), 2) + "⚡");
		}

		if (this.lastHeightMod != 1.0 && !inSpace) {
			lore.add(ChatColor.YELLOW + "  - Low placement " + ChatColor.BOLD + "x" + TUMaths.roundDouble(this.lastHeightMod, 2) + "⚡");
		}

		if (this.gustBonus != 0 && !inSpace) {
			lore.add(ChatColor.GREEN + "  + Local Wind Gust " + MineItems.greenBold() + "x1.25⚡");
		}
		
		if (this.bladeDurability != 0 && !inSpace) {
			// 2700 is the durability a new blade sets in boost.
			lore.add(MineUtil.colon(" Blade Durability", TUMaths.roundDouble((double)this.bladeDurability/2700.0 * 100.0,2) + "%"));
			lore.add(ChatColor.GREEN + "  + Reinforced Turbine Blades " + MineItems.greenBold() + "x2⚡");
		}
		
		if (inSpace) {
			lore.add(ChatColor.RED + "  - In Space " + ChatColor.BOLD + "x0⚡");
		}

		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Power Generation", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);

		Inventory inv = this.getInventory();
		inv.setItem(13, powerStack);
	}
	
	private int rescan = 0;
	private double lastHeightMod = 0.0;
	private int gustBonus = 0;
	
	@Override
	public void action() {

		// The gust counts down before the grid check, so it runs out even while unconnected.
		if(this.gustBonus > 0) {
			this.gustBonus -= 1;
		}

		if (this.getGrid() == null) {
			return;
		}
		
		this.setProducingPower(false);
		
		if(this.getWorld().getName().equals("MT_world_space")) {
			return;
		}
		
		final boolean isPlayerNear = TUMaths.isPlayerNearby(this.getLocation(), MineMain.distantDistance);
		
		if(isPlayerNear) {
			// Rescans the air volume once every 600 actions while a player is near.
			this.rescan -= 1;
			if(this.rescan <= 0) {
				this.determineVolume(this.getLocation());
				
				this.rescan = 600;
			}
		}

		int powerGen = this.getPowerGen();
		
		powerGen = (int)(powerGen * volumeMod());

		powerGen = (int) (powerGen * this.getCrowdingEffeciency(0.1));
		
		this.lastHeightMod = 1.0;
		
		if(this.lastHeightMod < 0.0) {this.lastHeightMod =0.0;}
		if(this.lastHeightMod > 1.0) {this.lastHeightMod =1.0;}
		
		powerGen = (int) (powerGen * this.lastHeightMod);
		
		double windLevel = MineMain.storyteller.getWindLevel();
		
		if(isPlayerNear) {
			// A storm raises the wind to full only while a player is nearby.
			if(this.getLocation().getWorld().hasStorm()) {
				windLevel = 1.0;
			}
		}
		
		if(this.gustBonus == 0) {
			// Starts a 60-action gust only when no gust is active.
			if(TUMaths.rollRange(0, 240) <= 0) {
				this.gustBonus = 60;
			}
		}
		
		if(this.gustBonus > 0) {
			// A gust adds 0.25 wind, capped at full, so 0.9 becomes 1.0.
			windLevel += 0.25;
			if(windLevel > 1.0) {windLevel = 1.0;}
		}
		
		powerGen = (int) (powerGen * this.planetAdjustment(windLevel));

		if (boost()) {
			powerGen *= 2;
		}
		
		// A negative volumeMod makes the output negative, and this clamp turns it into 0.
		if(powerGen < 0) {powerGen = 0;}
		
		this.lastPower = powerGen;
		
		this.getGrid().addPower(this, powerGen);
		this.setProducingPower(true);
	}
	
	private static ItemStack turbineBladeStack = MineItems.getIndustrialItem("Reinforced Turbine Blade");
	private int bladeDurability = 0;
	
	/**
	 * Each boosted action uses one durability; when empty, it takes one blade from the input and
	 * sets 2700. With no blade it returns false.
	 */
	private boolean boost() {
		if (this.bladeDurability > 0) {
			this.bladeDurability -= 1;
			return true;
		}

		ItemStack stack = this.getInputStack(turbineBladeStack);
		if (stack != null) {
			stack.setAmount(stack.getAmount() - 1);
			this.bladeDurability = 2700;
			return true;
		}
		return false;
	}
	
	public double planetAdjustment(double windLevel) {

		Planet planet = PlanetHandler.getPlanetByWorld(this.getLocationREADONLY().getWorld().getName());

		if (planet != null) {
			return windLevel * planet.getWindLevels();
		}

		return windLevel;
	}
	
	/**
	 * Breadth-first flood fill from start through the six face neighbours. It counts only blocks
	 * of targetMaterial inside the inclusive box, and the start block is neither counted nor
	 * required to match. The visited set stops blocks from being counted twice. It returns 0 when
	 * start has no world.
	 */
	public static int getAirBlocks(Material targetMaterial, Location start, Location corner1, Location corner2) {
		int air = 0;

		World world = start.getWorld();
		if (world == null) {
			return 0;
		}

		// Get the bounding box of the area
		int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
		int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
		int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
		int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
		int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
		int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

		Set<Block> connectedBlocks = new HashSet<>();
		Queue<Block> queue = new LinkedList<>();
		Set<Block> visited = new HashSet<>();

		Block startBlock = start.getBlock();
		queue.add(startBlock);
		visited.add(startBlock);

		while (!queue.isEmpty()) {
			Block currentBlock = queue.poll();
			connectedBlocks.add(currentBlock);

			for (BlockFace face : faces) {
				Block neighborBlock = currentBlock.getRelative(face);
				Location neighborLoc = neighborBlock.getLocation();

				// Ensure the block matches the material and is inside the bounding box
				if (neighborBlock.getType().equals(targetMaterial) && !visited.contains(neighborBlock)
						&& neighborLoc.getBlockX() >= minX && neighborLoc.getBlockX() <= maxX
						&& neighborLoc.getBlockY() >= minY && neighborLoc.getBlockY() <= maxY
						&& neighborLoc.getBlockZ() >= minZ && neighborLoc.getBlockZ() <= maxZ) {
					air++;
					queue.add(neighborBlock);
					visited.add(neighborBlock);
				}
			}
		}

		return air;
	}
	
	/**
	 * The six face directions used by the flood fill; diagonals are not followed.
	 */
	private static ArrayList<BlockFace> faces = new ArrayList<BlockFace>();
	
	static {
		faces.add(BlockFace.UP);
		faces.add(BlockFace.DOWN);
		faces.add(BlockFace.NORTH);
		faces.add(BlockFace.SOUTH);
		faces.add(BlockFace.WEST);
		faces.add(BlockFace.EAST);
	}
	
	/**
	 * Registers the class under its spaced name, its menu stack, and a basic recipe of 3 smooth
	 * stone, 4 iron bars and 2 copper cables.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, WindTurbine.class);

		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER,
				new WindTurbine(null).getDeviceStack(), false);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE, 3));
		ings.add(new ItemStack(Material.IRON_BARS, 4));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));

		RecipeUtils.addDefaultRecipe(new WindTurbine(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}
