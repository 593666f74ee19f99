/*
 * Drives blocks that a player links to the device. While grid power lasts, each action opens
 * Openable blocks, lights Lightable blocks, powers Powerable blocks or sets redstone wire to full
 * strength. The power drawn each action grows with the number and distance of the links;
 * getPowerNeeded computes it and stores it in lastPower for the UI. When power runs short the
 * connections are dropped, and loseConnection returns a block to closed, unlit and unpowered. The
 * menu has a clear button in slot 11, a power readout in slot 13 and a new-selection button in
 * slot 15.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RedstoneEmitter extends Device {

	private static final long serialVersionUID = -3929409111254171315L;

	public RedstoneEmitter(Location loc) {
		super(loc);
		setMaterial("REDSTONE_LAMP");
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(false);
		setIdlePower(0);
		setActionPower(1);
		setUseUI(true);
		
		usingConnectionSystem = true;
	}
	
	public void postCreate(boolean firstTime) {
		// Sets the connection-system flag again, whether or not this is the first creation.
		usingConnectionSystem = true;
	}
	
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<String>();
		
		// lastPower holds the figure from the last action's power check, not a fresh computation.
		int connections = getConnctedLocations().size();
		lore.add(MineUtil.colon(" Power Needed", "" + lastPower));
		lore.add(MineUtil.colon(" Connections", "" + connections));
		
		if (getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER,MineItems.whiteBold() + "Power Usage",lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		
		Inventory inv = getInventory();
		inv.setItem(13,powerStack);
		inv.setItem(11,connectionStack());
		inv.setItem(15,changeConnectionStack());
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Every slot of the 27-slot menu except the three buttons gets a gold pane.
		for (int i = 0; i <= 26; i++) {if (i != 13 && i != 11 && i != 15) {inv.setItem(i,gPane);}}
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_BLOCK, 1.0);
	}
	
	public void action() {
		// Does nothing without a grid or when no player is within MineMain.distantDistance, so
		// linked blocks keep their last state meanwhile.
		if (getGrid() == null || !TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance)) {return;}
		
		// Cleared first so the flag is true only on actions that paid for power.
		setConsumingPower(false);
		
		if (getGrid().hasPower(getPowerNeeded())) { // Power check
			getGrid().consumePower(this,getPowerNeeded());
			setConsumingPower(true);
		} else {
			setFailReason("Not enough power");
			// A failed power check drops the connections through the inherited loseConnections
			// before anything is switched on.
			loseConnections();
			return;
		}
		// Return if power failed
		
		for (Location loc : getConnctedLocations()) {
			BlockData bd = loc.getBlock().getBlockData();
			// These branches are exclusive in this order, so a block that is both Openable and
			// Powerable is only opened; loseConnection instead tests every type.
			if (bd instanceof Openable) {
				Openable openable = ((Openable) bd);
				
				// The open sound plays only on the change from closed to open, not on every
				// action.
				if (!openable.isOpen()) {loc.getWorld().playSound(loc,Sound.BLOCK_IRON_DOOR_OPEN,1.0f, 1.0f);}
				openable.setOpen(true);
				loc.getBlock().setBlockData(openable);	
				
			} else if (bd instanceof Lightable) {
				Lightable light = ((Lightable) bd);
				light.setLit(true);
				loc.getBlock().setBlockData(light);	
			} else if (bd instanceof Powerable) {
				Powerable power = ((Powerable) bd);
				power.setPowered(true);
				loc.getBlock().setBlockData(power);	
			} else if (loc.getBlock().getType().equals(Material.REDSTONE_WIRE)) {
				// Redstone wire block data is AnaloguePowerable, and 15 is the highest signal
				// strength.
				AnaloguePowerable ap = (AnaloguePowerable) bd;
				ap.setPower(15);
				loc.getBlock().setBlockData(ap);	
			}
		}
	}
	
	private int lastPower = 0;
	private int getPowerNeeded() {
		int power = 0;
		for (Location loc : getConnctedLocations()) {
			// Integer division adds 1 for each full 10 blocks of horizontal Manhattan distance, so
			// links at distances 5 and 23 cost 1 + 3 = 4.
			power += 1 + TUMaths.get2DManhattanDistance(loc,getLocation())/10; // 1 + less for closer positions
		}
		lastPower = power;
		// Also sets the action power, so getActionPower reports the same figure as the grid check.
		setActionPower(power);
		return power;
	}
	
	public void onUIClick(InventoryClickEvent event) {
		// Clearing returns early and so skips the click sound played for other slots; lastPower is
		// zeroed so the readout shows no cost until the next action.
		if (event.getSlot() == 11) {
			uiClearConnections((Player) event.getWhoClicked()); 
			lastPower = 0;
			return;
		} else if (event.getSlot() == 15) {
			Player player = (Player) event.getWhoClicked();
			player.closeInventory();
			startSelection(player);
		}
		((Player) event.getWhoClicked()).playSound(event.getWhoClicked(),Sound.UI_BUTTON_CLICK,0.5f, 1.0f);
	}
	
	/**
	 * Accepts the same block kinds that action and loseConnection handle.
	 */
	public boolean validConnectionLocation(Block block) {
		BlockData bd = block.getBlockData();
		if (bd instanceof Lightable || bd instanceof Powerable || bd instanceof Openable || block.getType().equals(Material.REDSTONE_WIRE)) {
			return true;
		}
		return false;
	}
	
	public void loseConnection(Location loc) {
		BlockData bd = loc.getBlock().getBlockData();
		if (bd instanceof Openable) {
			Openable openable = ((Openable) bd);
			
			if (openable.isOpen()) {loc.getWorld().playSound(loc,Sound.BLOCK_IRON_DOOR_CLOSE,1.0f, 1.0f);}
			openable.setOpen(false);
			loc.getBlock().setBlockData(openable);	
			
		} 
		if (bd instanceof Lightable) {
			Lightable light = ((Lightable) bd);
			light.setLit(false);
			loc.getBlock().setBlockData(light);	
		} 
		if (bd instanceof Powerable) {
			Powerable power = ((Powerable) bd);
			power.setPowered(false);
			loc.getBlock().setBlockData(power);	
		} 
		// A signal strength of zero switches redstone wire off.
		if (loc.getBlock().getType().equals(Material.REDSTONE_WIRE)) {
			AnaloguePowerable ap = (AnaloguePowerable) bd;
			ap.setPower(0);
			loc.getBlock().setBlockData(ap);	
		}
	}
	
	private static String classSpacedNamed = "Redstone Emitter";
	/**
	 * Registers the class under its display name, its Logistics menu entry and a basic crafting
	 * recipe.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, RedstoneEmitter.class);
		ItemMenu.registerDeviceStack(classSpacedNamed,ItemMenu.Category.LOGISTICS,new RedstoneEmitter(null).getDeviceStack(),false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE,3));
		ings.add(new ItemStack(Material.QUARTZ,4));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK,2));
		RecipeUtils.addDefaultRecipe(new RedstoneEmitter(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
