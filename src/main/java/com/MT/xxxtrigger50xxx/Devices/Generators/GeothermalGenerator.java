/*
 * Runs a smoker-based generator that gets power from lava found near it and adds that power to its
 * grid on each action. While a player is near, it rescans the lava and reads the block above it. A
 * cut copper slab above sets an efficiency factor. A wall above switches the device to steam mode,
 * where it turns stored water into steam while it has a thermoelectric plate with durability left,
 * instead of making power. Power is scaled by lava score, dimension, the storyteller's geothermal
 * level and device crowding, then capped at 5. Fields written in action hold the factors that
 * updateUI shows.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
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
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Levelled;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GeothermalGenerator extends Device {



	private static final long serialVersionUID = -39294092254451315L;
	private transient BlockFace faceDir;
	private int lavaSize = 0;
	private int lastPower = 0;

	private static String classSpacedNamed = "Geothermal Generator";
	/**
	 * Lava score needed for full output. A lower score scales power by lavaSize/25, and in steam
	 * mode it stops all output.
	 */
	private static int requiredLaved = 25;

	/**
	 * addDevice constructs with a null location, and calculateLavaScore returns 0 for that, so
	 * such instances start with lavaSize 0.
	 */
	public GeothermalGenerator(Location loc) {
		super(loc);

		this.setMaterial("SMOKER");
		this.deviceName = classSpacedNamed;
		this.setActionTimer(1);
		this.setOpenable(true);
		this.setGridRange(10);
		this.setStoreForm(false);
		this.setPowerGen(3);
		this.setUseUI(true);
		this.setDeviceCrowding(true);
		this.crowdingDistance = 5;

		// Calculate source size for startup
		this.lavaSize = (int) calculateLavaScore(loc, requiredLaved, 5);
		
		this.setModuleSlots(3);
		this.setUseProdModules(false);
		this.setUseEffModules(false);
		
		this.updateDeviceHeadItem();
		this.displayRotationOffset += 180;
	}

	@Override
	public void postCreate(boolean isFirstTime) {
		this.setPowerGen(3);
		// Capacities are added only while zero, so a device whose tanks are already set up does
		// not get them added again.
		if(this.getMaxLiquid(LiquidType.STEAM) == 0) this.addLiquidType(LiquidType.STEAM, 100);
		if(this.getMaxLiquid(LiquidType.WATER) == 0) this.addLiquidType(LiquidType.WATER, 100);
		this.useAutoSlots();
		this.useAutoUI();
		this.setUseUI(true);
	}

	@Override
	public void updateUI() {
	
		// Shows the last uncapped power against base generation. Steam mode clears this line
		// because no power is made in that mode.
		ArrayList<String> lore =  TUItems.basicLore(MineItems.whiteBold() + " " + lastPower + "/" + this.getPowerGen());

		if(steamMode == true) {
			lore.clear();
		}
		
	    // A geothermal level of 0.3 shows as 55% in white: white covers 51 to 79, yellow 31 to 50
	    // and red 30 or lower.
	    int level = (int) ((MineMain.storyteller.getGeothermalLevel() + 0.25) * 100.0);
	    if (level > 100) {level = 100;}

	    ChatColor color = ChatColor.WHITE;
	    if (level >= 80) color = ChatColor.GREEN;
	    if (level <= 50) color = ChatColor.YELLOW;
	    if (level <= 30) color = ChatColor.RED;
	    
	    lore.add(MineUtil.colon(" Core Heat Level", color + ""+ level + "%"));
	    
	    if(steamMode == true) {
	    	// 2700 is the durability one plate gives, so 1350 left shows 50.0%.
	    	lore.add(MineUtil.colon(" Thermoelectric Durability", TUMaths.roundDouble(((plateDurability / 2700.0) * 100D) , 2) + "%"));
	    	lore.add(MineUtil.colon(" Stored Water", this.getStoredLiquid(LiquidType.WATER) + ""));
	    	lore.add(MineUtil.colon(" Stored Steam", this.getStoredLiquid(LiquidType.STEAM) + ""));
	    }
		if(steamMode == false) {
		if(this.worldType != null && this.worldType.equals("NETHER")) {
		    	lore.add(ChatColor.GREEN + " + Nether Heat " + ChatColor.BOLD + "2\u26a1");
		    }
		    
		    if(this.worldType != null && this.worldType.equals("NORMAL") && this.getLocationREADONLY().getBlockY() <= 0) {
		    	lore.add(ChatColor.GREEN + " + Core Heat " + ChatColor.BOLD + this.lastGeoBonus + "\u26a1");
		    }
		    
		    // Example: a score of 20 shows x0.8, the factor action applies.
		    if(lavaSize < requiredLaved) {
		    	lore.add(ChatColor.YELLOW + " - Small lava source " + ChatColor.BOLD + "x" + TUMaths.roundDouble((lavaSize * 1.0) / requiredLaved, 2) + "\u26a1");
		    }
		    
		    if(this.missingCopper == true) {
		    	lore.add(ChatColor.YELLOW + " - Needs cut copper slab above " + ChatColor.BOLD + "x0.5\u26a1");
		    }else if(this.copperDebuff > 0) {
		    	lore.add(ChatColor.YELLOW + " - Cut copper slab is not pure " + ChatColor.BOLD + "x" + this.copperDebuff + "\u26a1");
		    }
		}
	    
	    if(this.getCrowdingEffeciency(0.25) != 1) {
	    	lore.add(ChatColor.YELLOW + " - Geothermal device crowding " + ChatColor.BOLD + "x" + TUMaths.roundDouble(this.getCrowdingEffeciency(0.25), 2) + "\u26a1");
	    }
	    
	    ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Power Generation", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);

		Inventory inv = this.getInventory();
		inv.setItem(13, powerStack);
	    
	}

	/**
	 * Inputs are matched against this shared prototype to find a plate to use.
	 */
	private static ItemStack plate = MineItems.getIndustrialItem("Thermoelectric Plate");
	private double lastEff = 0.0;
	private double copperDebuff = 0.0;
	
	private int lastGeoBonus = 0;
	private boolean missingCopper = false;
	
	private boolean steamMode = false;
	
	/**
	 * Counts down once per action while a player is near, so the lava is rescanned every 30 such
	 * actions.
	 */
	private int rescan = 0;

	private int plateDurability = 0;
	/**
	 * Environment name, cached on the first power action and used by both action and updateUI.
	 */
	private String worldType = null;

	@Override
	public void action() {
		if (this.getGrid() == null) return;

		setProducingPower(false);
		
		// faceDir is transient, so it is read again after the device is loaded. If the block is no
		// longer a smoker, the device removes itself.
		if(faceDir == null) {
			Block block = this.getLocation().getBlock();
			if(!block.getType().equals(Material.SMOKER)) {
				this.removeDevice();
				return;
			}

			Smoker smoker = (Smoker) block.getState();
			Directional directionalData = (Directional) smoker.getBlockData();
			faceDir = directionalData.getFacing();
		}
		
		// With no player near, lastEff, steamMode and lavaSize keep their last values, so output
		// continues on the last scanned state.
		boolean isPlayerNear = (closestPlayerDistance <= MineMain.distantDistance);
		if(isPlayerNear) {

			// Scan every 30 action cycles
			rescan--;

			if(rescan <= 0) {
				this.lavaSize = (int) calculateLavaScore(this.getLocation(), requiredLaved, 5);
				rescan = 30;
			}

			Block block = this.getLocation().getBlock();
			Block upBlock = block.getRelative(BlockFace.UP);
			
			double eff = 1;

			String type = upBlock.getType().toString();
			// Matches waxed variants too. The checks run in sequence, so plain cut copper gives
			// 1.0, exposed gives 0.8, weathered 0.6 and oxidized 0.4. Any other block gives 0.5.
			if(type.contains("CUT_COPPER_SLAB")) {
				missingCopper = false;
				copperDebuff = 0;
			    if (type.contains("EXPOSED"))    { eff *= 0.80; copperDebuff = 0.8;}
			    if (type.contains("WEATHERED"))  { eff *= 0.60; copperDebuff = 0.6;}
			    if (type.contains("OXIDIZED"))   { eff *= 0.40; copperDebuff = 0.4;}
			}else {
				eff *= 0.5;
				missingCopper = true;
			}
			
			// A wall also fails the copper check, so missingCopper is set, but neither factor is
			// used in steam mode.
			if(type.contains("_WALL")) {
				steamMode = true;
			}else {
				steamMode = false;
			}
			
			lastEff = eff;
		}
		
		if(steamMode) {
			LiquidUtil.moveLiquids(this, LiquidType.STEAM);
			
			int water = this.getStoredLiquid(LiquidType.WATER);
			// Five water is used for each batch of steam, so less than that stops the cycle before
			// a plate is taken.
			if(water < 5) {
				this.setFailReason("Missing Water");
				return;
			}
			
			if(this.lavaSize < requiredLaved) {
				this.setFailReason("Lava Source to Small");
				return;
			}
			
			// A new plate is taken only once the old one is used up. With no plate available, the
			// check below skips production and no fail reason is set.
			if(this.plateDurability <= 0) {
				ItemStack stack = this.getInputStack(plate);
				if(stack != null) {
					stack.setAmount(stack.getAmount() - 1);
					this.plateDurability = 2700;
				}
			}
			
			if(this.plateDurability > 0) {
				this.plateDurability--;
				
				int steamAmount = 1;
				// Example: level 0.6 gives 2 steam and level 0.95 gives 3. With a crowding factor
				// of 0.4, 2 becomes (int)0.8 = 0, and then no water is used either.
				if(MineMain.storyteller.getGeothermalLevel() >= 0.25) {
					steamAmount = 2;
				}
				
				if(MineMain.storyteller.getGeothermalLevel() >= 0.9) {
					steamAmount = 3;
				}
				
				steamAmount = (int) (steamAmount * this.getCrowdingEffeciency(0.25));
				
				if(steamAmount > 0) {
					addLiquid(LiquidType.STEAM, steamAmount);
					this.removeLiquid(LiquidType.WATER, 5);
				}
			}
			
			return;
		}
		
		// Example: base 3, eff 1.0 and lava score 25 give 3. In the nether, 3 × 1.8 = 5.4 becomes
		// 5. Each int cast truncates.
		int powerGen = (int) (this.getPowerGen() * lastEff);
		powerGen = (int) (powerGen * ((this.lavaSize * 1.0) / requiredLaved));
		
		if(this.worldType == null) {
			worldType = this.getLocation().getWorld().getEnvironment().toString();
		}
		
		if(this.worldType.equals("NETHER")) {
			powerGen = (int) (powerGen * 1.8D);
		}
		
		if(this.worldType.equals("NORMAL")) {
			
			int geoBonus = 0;
			// Example: at or below Y 0 with level 0.6, the bonus of 2 raises 3 to 5. The level
			// factor 0.85 then gives 4, and the UI bonus becomes (int)1.7 = 1.
			if(this.getLocationREADONLY().getBlockY() <= 0 && this.lavaSize > 0) {
				powerGen += getGeothermalBonus();
				geoBonus = getGeothermalBonus();
			}
			
			double level = MineMain.storyteller.getGeothermalLevel();
			level += 0.25;
			if(level > 1) {level = 1;}
			
			powerGen = (int) (powerGen * level);
			this.lastGeoBonus = (int) (geoBonus * level);
		}
		
		powerGen = (int) (powerGen * this.getCrowdingEffeciency(0.25));
		
		// Recorded before the cap, so the UI can show more than the 5 actually added to the grid.
		lastPower = powerGen;
		
		if(powerGen > 5) {
			powerGen = 5;
		}
		
		this.getGrid().addPower(this, powerGen);
		setProducingPower(true);
		

	}
	
	/**
	 * Maps the geothermal level to a bonus: 0.25 or less gives 0, 0.5 or more gives 2, and values
	 * between give 1.
	 */
	public int getGeothermalBonus() {
		double level = MineMain.storyteller.getGeothermalLevel();
		
		if(level <= 0.25) return 0;
		if(level >= 0.5) return 2;
		return 1;
	}
	
	public static void addDevice(){
		MinetorioListener.deviceClasses.put(classSpacedNamed, GeothermalGenerator.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new GeothermalGenerator(null).getDeviceStack(), false);

		ItemStack stack = new GeothermalGenerator(null).getDeviceStack();
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.BLACKSTONE, 6));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));
		RecipeUtils.addDefaultRecipe(stack, ings, MTRecipe.RecipeType.BASIC, true);
	}
	
	/**
	 * Runs a breadth-first flood through connected lava from the device block, within Manhattan
	 * distance maxRange. It stops once maxBlocks lava blocks are counted. Each source block scores
	 * 1.0 and each flowing block 0.1, so 20 sources plus 5 flowing give 20.5, which callers
	 * truncate to 20. The score is never more than maxBlocks.
	 */
	private double calculateLavaScore(Location start, int maxBlocks, int maxRange) {
	    if (start == null || maxBlocks <= 0) return 0;

	    World world = start.getWorld();
	    if (world == null) return 0;

	    Set<Block> visited = new HashSet<>();
	    Queue<Block> queue = new LinkedList<>();
	    double liquidBlocks = 0;
	    double score = 0;

	    Block startBlock = start.getBlock();
	    queue.offer(startBlock);

	    while (!queue.isEmpty() && liquidBlocks < maxBlocks) {
	        Block currentBlock = queue.poll();
	        visited.add(currentBlock);

	        // Every BlockFace constant is tried, including SELF and the diagonal horizontal faces,
	        // so lava touching only diagonally is still reached.
	        for (BlockFace face : BlockFace.values()) {
	            Block neighborBlock = currentBlock.getRelative(face);
	            Location neighborLoc = neighborBlock.getLocation();

	            if (!visited.contains(neighborBlock) && liquidBlocks < maxBlocks
	                    && neighborBlock.getType().equals(Material.LAVA)
	                    && TUMaths.getManhattanDistance(start, neighborLoc) <= maxRange) {

	                queue.offer(neighborBlock);
	                // Blocks are marked visited when queued, so a block reachable from several
	                // neighbours is counted only once.
	                visited.add(neighborBlock);
	                
	                // Use Levelled to get lava level for scoring
	                BlockData blockData = neighborBlock.getBlockData();
	                if (blockData instanceof Levelled) {
	                    Levelled levelled = (Levelled) blockData;
	                    if (levelled.getLevel() == 0) {
	                        // Source block
	                        score += 1.0;
	                    } else {
	                        // Flowing lava
	                        score += 0.1;
	                    }
	                }

	                liquidBlocks++;
	            }
	        }
	    }

	    return score;
	}



}
