/*
 * Raises the mirrorBoost of nearby solar and moonlight panels, spending a charge taken from Glass
 * Prism items. Each action first makes sure the panel set exists. When a player is within 8
 * blocks, it rescans a 9 by 9 area for panels and samples sky light. With full sky light and
 * charge left, it hands boosts of 5 to panels below 10 and loads a new prism worth 5400 charge
 * once the charge runs out. The panel set and location list are transient, so they are rebuilt
 * after deserialization.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Generators.MoonlightPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class SolarMirror extends Device {
	private static final long serialVersionUID = 1L;

	public SolarMirror(Location loc) {
		super(loc);
		setMaterial("PALE_OAK_SLAB");
		deviceName = classSpacedNamed;

		setActionTimer(5);
		setActionPower(0);
		setIdlePower(0);
		setGridRange(0);
		setUseUI(true);

		setOpenable(true);

		useAutoSlots();
		useAutoUI();
		
		setModuleSlots(3);
		
		setUseProdModules(false);
		
		displayYScaleShift = -1f;
		
		updateDeviceHeadItem();
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.GLASS_PANE, 0.5);
	}

	public void updateUI() {
		useAutoUI();
	}

	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		
		int panels = 0;
		if (this.panels != null) { panels = this.panels.size(); }
		
		lore.add(ChatColor.GOLD + " Connected Panels: " + ChatColor.WHITE + panels);
		// Durability is the remaining charge as a share of one prism's 5400, so a charge of 2700
		// shows about 50%.
		lore.add(ChatColor.GOLD + " Mirror Durability: " + ChatColor.WHITE + TUMaths.roundDouble(prismCharge/5400.0*100,2) + "%");

		return lore;
	}

	/**
	 * Template stack used to find a Glass Prism among the inputs.
	 */
	private static ItemStack prism = MineItems.getIndustrialItem("Glass Prism");
	private int prismCharge = 0;
	/**
	 * Sky light is sampled only while a player is near and starts at 0, so the mirror reports a
	 * blocked sky until a player has come within 8 blocks.
	 */
	private int lastLight = 0;
	private transient HashSet<Device> panels = new HashSet<Device>();
	public void action() {
		// A transient set is null after deserialization, so it is recreated and filled here before
		// first use.
		if (panels == null) {
			panels = new HashSet<>();
			builSolarPanels();
		}
		
		if (getGrid() == null || !getGrid().hasPower(getActionPower())) {return;}

		boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 8);
		if (playerNear) {
			builSolarPanels();
			lastLight = getLocationREADONLY().getBlock().getLightFromSky();
		}

		if (lastLight != 15) { setFailReason("Sky is blocked"); return;}

		// Charge is refilled only when fully spent, taking one prism from the inputs for 5400
		// units.
		if (prismCharge <= 0) {
			ItemStack prismStack = getInputStack(prism);
			if (prismStack == null) {setFailReason("Missing Glass Prism"); return;}
			prismStack.setAmount(prismStack.getAmount()-1);
			prismCharge = 5400;
		}

		int sendAmount = 5;
		
		if (prismCharge > 0) {
			for (Device device : panels) {
				// With fewer than 5 left, a panel receives only the remainder; with 7 left, one
				// panel gets 5, the next gets 2, and the action then returns at zero.
				if (prismCharge < 5) {
					if (prismCharge==0) {return;}
					sendAmount = prismCharge;
				}
				
				if (device instanceof SolarPanel) {
					SolarPanel solarPanel = (SolarPanel) device;
					// A panel qualifies while its boost is below 10, so one at 9 still receives a
					// full 5 and reaches 14.
					if (solarPanel.mirrorBoost < 10) {
						solarPanel.mirrorBoost += sendAmount;
						prismCharge -= sendAmount;
					}
				}
				
				if (device instanceof MoonlightPanel) {
					MoonlightPanel moonlightPanel = (MoonlightPanel) device;
					if (moonlightPanel.mirrorBoost < 10) {
						moonlightPanel.mirrorBoost += sendAmount;
						prismCharge -= sendAmount;
					}
				}
			}
		}
	}
	
	/**
	 * Scans a 9 by 9 square on the mirror's own Y level for daylight detectors backed by
	 * SolarPanel or MoonlightPanel devices; clearing first drops panels that have been removed.
	 */
	private void builSolarPanels() {
		panels.clear();
		Location corner1 = getLocation().add(4,0,4);
		Location corner2 = getLocation().add(-4,0,-4);

		for (Location location : getLocations(corner1,corner2)) {
			Block block = location.getBlock();
			if (block.getType().equals(Material.DAYLIGHT_DETECTOR)) {
				Device device = Device.getDevice(block.getLocation());
				if (device != null && device instanceof SolarPanel || device != null && device instanceof MoonlightPanel ) {
					panels.add(device); 
				}
			}
		}
	}
	
	private transient List<Location> cachedLocations;
	/**
	 * The first list built is cached and returned on every later call whatever corners are passed;
	 * builSolarPanels always passes the same offsets from the mirror's location.
	 */
	public List<Location> getLocations(Location corner1, Location corner2) {
		if (cachedLocations != null) {return cachedLocations;}

		// Worlds are compared by reference, and differing worlds raise IllegalArgumentException.
		if (corner1.getWorld() != corner2.getWorld()) {
			throw new IllegalArgumentException("Locations must be in the same world");
		}

		final int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
		final int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
		final int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());

		final int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
		final int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
		final int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

		final World world = corner1.getWorld();

		// Inclusive box volume used to presize the list; corners 4 apart in X and Z on one level
		// give 9 times 1 times 9 = 81.
		final int size = (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);

		final List<Location> locations = new ArrayList<>(size);

		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					locations.add(new Location(world, x, y, z));
				} 
			} 
		}

		cachedLocations = Collections.unmodifiableList(locations);
		return cachedLocations;
	}
	
	private static String classSpacedNamed = "Solar Mirror";
	/**
	 * Registers the class, its Power menu entry and a basic recipe of one Advanced Circuit, 2 Iron
	 * Plate and 4 Copper Plate.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, SolarMirror.class);
		ItemMenu.registerDeviceStack(classSpacedNamed,ItemMenu.Category.POWER,new SolarMirror(null).getDeviceStack(),true);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Advanced Circuit"));
		ings.add(MineItems.getIndustrialItem("Iron Plate",2));
		ings.add(MineItems.getIndustrialItem("Copper Plate",4));
		RecipeUtils.addDefaultRecipe(new SolarMirror(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
