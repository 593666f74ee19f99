/*
 * A grid-connected generator that burns one Uranium Fuel Cell into a pool of heat, then on each
 * action spends cooling water and passes that heat to adjacent HeatExchanger devices. action runs
 * the state machine: the meltdown counter rises while water is short and falls while cooled, and
 * when it reaches RadiationSource.MELTDOWN_SECONDS the block is removed, site radiation is raised
 * and a damaging mushroom cloud starts. updateUI renders heatLeft, stored water and meltdown into
 * the status item. addDevice registers the class, menu entry and recipe, and getRadiationSource
 * caches the radiation source at the device location.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Radiation.MushroomCloud;
import com.MT.xxxtrigger50xxx.Radiation.RadiationSource;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**Consumes Uranium Fuel Cells to generate heat. */
public class NuclearReactor extends Device
{
	private static final long serialVersionUID = -39814092254451315L;
	private static String classSpacedNamed = "Nuclear Reactor";
	
	/**
	 * Heat remaining from the current cell; set to producedHeat on refuel and spent as heat is
	 * sent, and a new cell is only loaded once this is zero or below.
	 */
	private int heatLeft = 0;
	/**
	 * action stops with a fail reason whenever this is 0; new instances start at 1.
	 */
	private int nVersion = 1;
	
	/**
	 * Water drained per heating action; with one exchanger and no meltdown heatLeft falls 2 per
	 * action, so a 4000-heat cell lasts about 2000 actions and about 20000 water.
	 */
	public static int neededWater = 10;
	public static int producedHeat = 4000;
	public NuclearReactor(Location loc) 
	{
		super(loc); 
		setMaterial("BEACON");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setIdlePower(0); 
		setActionPower(0);
		setUseUI(true);
		// Capacity of 100 matches the "/100" shown by updateUI.
		addLiquidType(LiquidType.WATER, 100);
		useAutoSlots();
		useAutoUI();
		setUseUI(true);
		updateDeviceHeadItem();
		displayRotationOffset = 90;
	}

	@Override
	public void updateUI()
	{
		useAutoUI();
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Heat", heatLeft + "/" + producedHeat));
		lore.add(MineUtil.colon(" Stored Water", getStoredLiquid(LiquidType.WATER) + "/" + 100));
		lore.add(" ");
		if(meltdown > 0)
		{
			// meltdown counts up toward MELTDOWN_SECONDS, so the difference is the remaining
			// countdown.
			lore.add(ChatColor.RED + "" + ChatColor.BOLD + " !! Reactor Melting Down In " + formatDuration(RadiationSource.MELTDOWN_SECONDS-meltdown));
		}
		else
		{
			lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + " Reactor Stable ");
		}
		// "None" is the value that means there is no fault to show.
		if(!getFailReason().equals("None")) 
		{
			lore.add(" ");
			lore.add(ChatColor.RED + " " + getFailReason());
		}
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Heat Generation",lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
	}
	
	/**
	 * Transient, so it is null after deserialization and action recreates it; exchangersScanned
	 * resets to false, forcing a fresh neighbour scan.
	 */
	private transient HashSet<HeatExchanger> exchangers = new HashSet<HeatExchanger>();
	private transient boolean exchangersScanned = false;
	private int meltdown = 0;
	
	@Override
	public void action()
	{
		if(nVersion == 0)
		{
			setFailReason("Old Reactor. Replace with Caution!");
			return;
		}
		//Check meltdown status.
		if(meltdown >= RadiationSource.MELTDOWN_SECONDS)
		{
			// The counter is reset before the block is removed; the added amount is the gap
			// between the current level and 1500.
			meltdown = 0;
			getLocation().getBlock().setType(Material.AIR);
			RadiationSource source = getRadiationSource();
			double toAdd = 1500 - source.getRadiation();
			source.addRadiation(toAdd);
			// 20 * 60 ticks is one minute at the server's 20 ticks per second, and a period of 1
			// runs the cloud every tick.
			MushroomCloud cloud = new MushroomCloud(getLocation().add(0,0,0), 20 * 60);
			cloud.doDamage = true;
			cloud.runTaskTimer(MineMain.getPlugin(), 0, 1);
			return;
		}
		
		if(!(getGrid() == null))
		{
			if(exchangers == null)
				exchangers = new HashSet<HeatExchanger>();
			// Checked before heating too, so a full output stops heat delivery as well as
			// refuelling.
			if(getOutputSlot() == -1)
			{
				setFailReason("No output space");
				return;
			}
			if(heatLeft > 0)
			{
				//get source
				RadiationSource source = getRadiationSource();
				
				//Consume cooling water
				if(getStoredLiquid(LiquidType.WATER) >= neededWater)
				{
					// Cooled: radiation only creeps up by chance, and only below 300.
					if(source.getRadiation() < 300)
					{
						if(Math.random() <= RadiationSource.RADIATION_GROWTH_MOD)
						{
							source.addRadiation(1);
						}
					}
					removeLiquid(LiquidType.WATER, neededWater);
					getGrid().getLogger().logLiquid(LiquidType.WATER, -neededWater);
					// Each cooled action undoes one step of meltdown.
					if(meltdown > 0)
						meltdown = meltdown-1;
				}
				else
				{
					// Uncooled: below or at 300 radiation grows every action, between 300 and 900
					// it grows by chance, and at 900 or more it stops growing.
					if(source.getRadiation() < 900)
					{
						if(source.getRadiation() > 300)
						{
							if(Math.random() <= RadiationSource.RADIATION_GROWTH_MOD)
							{
								source.addRadiation(1);
							}
						}
						else source.addRadiation(1);
					}
					meltdown = meltdown+1;
				}
				
				
				// Neighbours are rescanned while a player is near or on the first action after
				// load; otherwise the cached set is reused.
				if((closestPlayerDistance <= MineMain.distantDistance || !exchangersScanned)) //Refresh adjacent heat exchangers.
				{
					exchangersScanned = true;
					exchangers.clear();
					Block block = getLocation().getBlock();
					
					Device nDevice = Device.getDevice(block.getRelative(BlockFace.NORTH));
					Device sDevice = Device.getDevice(block.getRelative(BlockFace.SOUTH));
					Device eDevice = Device.getDevice(block.getRelative(BlockFace.EAST));
					Device wDevice = Device.getDevice(block.getRelative(BlockFace.WEST));
					Device dDevice = Device.getDevice(block.getRelative(BlockFace.DOWN));
					Device uDevice = Device.getDevice(block.getRelative(BlockFace.UP));
					
					if(!(nDevice == null) && nDevice instanceof HeatExchanger) exchangers.add((HeatExchanger)nDevice);
					if(!(sDevice == null) && sDevice instanceof HeatExchanger) exchangers.add((HeatExchanger)sDevice);
					if(!(eDevice == null) && eDevice instanceof HeatExchanger) exchangers.add((HeatExchanger)eDevice);
					if(!(wDevice == null) && wDevice instanceof HeatExchanger) exchangers.add((HeatExchanger)wDevice);
					if(!(dDevice == null) && dDevice instanceof HeatExchanger) exchangers.add((HeatExchanger)dDevice);
					if(!(uDevice == null) && uDevice instanceof HeatExchanger) exchangers.add((HeatExchanger)uDevice);
				}
				
				//Send heat
				boolean sentHeat = false;
				// Each exchanger gets 2 heat, but during meltdown the reactor loses only 1 per
				// exchanger; with heatLeft 3 and two exchangers the first gets 2 (leaving 1) and
				// the second 1 (leaving 0), and with three exchangers heatLeft can go below zero.
				for(HeatExchanger he: exchangers)
				{
					if(heatLeft > 2)
					{
						he.giveHeat(2);
						if(meltdown > 0) //Slower heat use during a meltdown
							heatLeft = heatLeft-1;
						else
							heatLeft = heatLeft-2;
						sentHeat = true;
					}
					else
					{
						he.giveHeat(1);
						heatLeft--;
						sentHeat = true;
					}
				}
				
				// With no exchanger attached heat still bleeds off one per action.
				if(!sentHeat)
					heatLeft--;
			}
			else
			{
				ItemStack fuelCell = null;
				// Only the first valid fuel cell in the inputs is used.
				for (ItemStack stack : getInputItems())
				{
					if(TUItems.isValid(stack) && MineItems.isIndustrialItem(stack, "Uranium Fuel Cell"))
					{
						fuelCell = stack;
						break;
					}
				}
				if(!(fuelCell == null))
				{
					// Loading needs 50 water; without it the cell is still burned but meltdown
					// jumps by 60.
					if(getStoredLiquid(LiquidType.WATER) < 50)
					{
						meltdown += 60;
					}
					else
					{
						removeLiquid(LiquidType.WATER, 50);
						getGrid().getLogger().logLiquid(LiquidType.WATER, -50);
					}
					logItem(MineItems.getIndustrialItem("Uranium Fuel Cell"), -1);
					logItem(MineItems.getIndustrialItem("Used Uranium Fuel Cell"), 1);
					fuelCell.setAmount(fuelCell.getAmount()-1);
					// Places a single used cell into the slot from getOutputSlot, replacing that
					// slot's contents.
					getInventory().setItem(getOutputSlot(),MineItems.getIndustrialItem("Used Uranium Fuel Cell"));
					heatLeft = producedHeat;
				}
				else
				{
					setFailReason("Need Uranium Fuel Cell");
				}
				
			}
		}
		else 
		{
			setFailReason("No Grid Connection");
			// Off-grid, heat bleeds 2 per action, no fuel is loaded and meltdown is left
			// unchanged.
			if(heatLeft > 2)
				heatLeft = heatLeft-2;
		}
	}

	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, NuclearReactor.class);
		// A throwaway instance with a null location is built only to produce the device item
		// stack.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER,new NuclearReactor(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit", 5));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		RecipeUtils.addDefaultRecipe(new NuclearReactor(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	@Override
	public int getGridScore()
	{
		return 5;
	}
	
	private transient RadiationSource cachedSource;
	public RadiationSource getRadiationSource()
	{
		if(!(cachedSource == null)) return cachedSource;
		// Cached per instance; being transient, the lookup repeats after load, and the source is
		// created with zero radiation if none exists.
		return cachedSource = RadiationSource.getOrCreateSource(getLocationREADONLY(), 0.0, null);
	}
	
	/**
	 * Splits seconds into days, hours, minutes and seconds, skipping zero parts: 3725 gives "1h 2m
	 * 5s", 60 gives "1m", and zero or negative gives "0s"; trim drops the trailing space.
	 */
	public static String formatDuration(int totalSeconds) {
	    if (totalSeconds <= 0) return "0s";

	    int days = totalSeconds / 86400;
	    totalSeconds %= 86400;

	    int hours = totalSeconds / 3600;
	    totalSeconds %= 3600;

	    int minutes = totalSeconds / 60;
	    int seconds = totalSeconds % 60;

	    StringBuilder sb = new StringBuilder();
	    if (days > 0)    sb.append(days).append("d ");
	    if (hours > 0)   sb.append(hours).append("h ");
	    if (minutes > 0) sb.append(minutes).append("m ");
	    if (seconds > 0) sb.append(seconds).append("s");

	    return sb.toString().trim();
	}
}
