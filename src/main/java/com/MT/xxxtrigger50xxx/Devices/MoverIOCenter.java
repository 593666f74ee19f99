/*
 * getIOType classifies a block for a mover. It checks placed devices first, then ender chests,
 * AdvancedChests chests, vanilla inventory blocks, chest minecarts within one block, and finally
 * air. getDynamicSlots picks the slots an item may enter and caches item-independent lists on the
 * MoverOutput, so later calls for that output reuse them. isContainer and isBlockHolderIOType
 * group the types for callers.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;

/**
 * Tells what a mover can hand items to at a block, and which slots of it an item may go into.
 */
public class MoverIOCenter {

	public enum DeviceIOType {
		CHAIN, STANDARD, ROCKET_SILO, CRAFTER, AUTODEVICE, ASSEMBLER, TRAIN_STATION, STORAGE_CART, DISPENSER, ENDER_CHEST, ADVANCED_CHEST, AIR, BELT, LIFT, BARREL
	}

	/**
	 * Null when a mover cannot hand items to what is there.
	 */
	public static DeviceIOType getIOType(Location loc) {
		Device device = Device.getDevice(loc);
		if(device != null) {
			if(device instanceof Belt2) return DeviceIOType.BELT;
			if(device instanceof Lift2) return DeviceIOType.LIFT;
			if(device instanceof TrainStation) return DeviceIOType.TRAIN_STATION;
			// Belts, lifts and train stations are matched by class before the chaining and
			// standard flags are read. A device matching none of the checks gives null, never AIR.
			if(device.chainingMoverBehavior) return DeviceIOType.CHAIN;
			if(device.getName().equals("Crude Assembler")) return DeviceIOType.ASSEMBLER;
			if(device.standardMoverBehavior || device instanceof ElectricFurnace || device instanceof CombustionGenerator) return DeviceIOType.STANDARD;
			return null;
		}
		Block block = loc.getBlock();
		Material type = block.getType();
		if(type == Material.ENDER_CHEST) return DeviceIOType.ENDER_CHEST;
		// The plugin check comes first so the AdvancedChests API is queried only while that plugin
		// is enabled.
		if(Bukkit.getPluginManager().isPluginEnabled("AdvancedChests") && AdvancedChestsAPI.getChestManager().getAdvancedChest(loc) != null) {
			return DeviceIOType.ADVANCED_CHEST;
		}
		BlockState state = block.getState();
		if(state instanceof BlockInventoryHolder) {
			// Dispensers and droppers get their own type; every other inventory block, chests
			// included, counts as BARREL.
			if(type == Material.DISPENSER || type == Material.DROPPER) return DeviceIOType.DISPENSER;
			return DeviceIOType.BARREL;
		}
		// Any chest minecart within one block on each axis makes the spot a STORAGE_CART target,
		// and this is checked before air.
		for(Entity ent : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
			if(ent.getType().equals(MineMain.version.getMinecartChestEntityType())) return DeviceIOType.STORAGE_CART;
		}
		if(type.isAir()) return DeviceIOType.AIR;
		return null;
	}

	public static boolean isBlockHolderIOType(DeviceIOType type) {
		return type == DeviceIOType.BARREL || type == DeviceIOType.DISPENSER;
	}

	/**
	 * Containers hold any amount of an item; devices are capped per item.
	 */
	public static boolean isContainer(DeviceIOType type) {
		switch(type) {
		case BARREL: case DISPENSER: case ENDER_CHEST: case ADVANCED_CHEST: case STORAGE_CART: case TRAIN_STATION:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A device's input slots, a furnace's input or fuel slot, or every slot of a container.
	 */
	public static ArrayList<Integer> getDynamicSlots(ItemStack stack, MoverOutput output, Mover.OutDirection dir) {
		// A cached list is returned whatever the item is, so only lists that do not depend on the
		// item may be stored.
		if(output.getCachedDynamicSlots() != null) return output.getCachedDynamicSlots();
		Device device = Device.getDevice(output.getMover().getOutputLocation(dir));
		if(device != null) {
			// The device's own input slots are cached for this output.
			ArrayList<Integer> slots = device.getInSlots();
			output.setCachedDynamicSlot(slots);
			return slots;
		}
		Inventory inv = output.getInventory();
		ArrayList<Integer> slots = new ArrayList<Integer>();
		if(inv == null) return slots;
		InventoryType type = inv.getType();
		if(type == InventoryType.FURNACE || type == InventoryType.BLAST_FURNACE || type == InventoryType.SMOKER) {
			// Depends on the item, so it is not cached.
			slots.add(stack.getType().isFuel() ? 1 : 0);
			return slots;
		}
		// Any other container offers every slot, for example 0 to 26 for a 27-slot chest.
		for(int i = 0; i < inv.getSize(); i++) {
			slots.add(i);
		}
		output.setCachedDynamicSlot(slots);
		return slots;
	}
}
