package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A lift carrying items up to the lift above it, four slots (inventory slots 0 to 3). Items stay at
 * the top lift until a mover takes them.
 */
public class Lift2 extends Carrier {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Lift";

	/**
	 * Ordinals 0 to 3 are the inventory slots.
	 */
	public enum LiftSlot {
		SLOT_0, SLOT_1, SLOT_2, SLOT_3
	}

	public Lift2(Location loc) {
		super(loc, classSpacedNamed, "SCAFFOLDING");
	}

	/**
	 * Every side reaches every slot of a lift.
	 */
	public List<LiftSlot> getLiftSlots(Location moverLoc, BlockFace face) {
		return new ArrayList<LiftSlot>(Arrays.asList(LiftSlot.values()));
	}

	public ItemStack getLiftItem(LiftSlot slot) {
		return getCarried(slot);
	}

	public void setLiftItem(ItemStack stack, LiftSlot slot) {
		setCarried(stack, slot);
	}

	/**
	 * Fills the first empty slot in order with the given stack itself. Returns false when all four
	 * are taken.
	 */
	public boolean addItem(ItemStack stack) {
		for(LiftSlot slot : LiftSlot.values()) {
			if(getLiftItem(slot) == null) {
				setLiftItem(stack, slot);
				return true;
			}
		}
		return false;
	}

	@Override
	public void action() {
		Device above = Device.getDevice(getLocation().getBlock().getRelative(BlockFace.UP).getLocation());
		// Without a lift above, this lift is the top and keeps its items.
		if(!(above instanceof Lift2 lift)) return;
		for(LiftSlot slot : LiftSlot.values()) {
			ItemStack item = getLiftItem(slot);
			// Each item moves only if the lift above has room; the rest stay in their slots.
			if(item != null && lift.addItem(item)) {
				setLiftItem(null, slot);
			}
		}
	}

	/**
	 * A fresh transformation sizing an item shown by a display: blocks a quarter, other items a third
	 * of a block.
	 */
	public static Transformation getDisplayScale(ItemDisplay display, ItemStack stack) {
		// Example: stone gets 0.25 on every axis, a stick 0.33. No translation or rotation.
		float scale = stack.getType().isBlock() ? 0.25f : 0.33f;
		return new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(scale, scale, scale), new Quaternionf());
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Lift2.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Lift2(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 4));
		// A lift costs 4 Iron Plate and 1 Engine Unit.
		ings.add(MineItems.getIndustrialItem("Engine Unit", 1));
		RecipeUtils.addDefaultRecipe(new Lift2(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
