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
import org.bukkit.inventory.ItemStack;

/**
 * A conveyor belt carrying items in the direction its block faces, on a left and a right lane of
 * two slots each (0 = upstream, 1 = downstream). Its slots are inventory slots 0 to 3.
 */
public class Belt2 extends Carrier {
	private static final long serialVersionUID = 1L;

	/**
	 * Key in deviceClasses and the item menu.
	 */
	private static String classSpacedNamed = "Belt";

	/**
	 * Order matters: ordinals are the inventory slots (LEFT_0 = 0 to RIGHT_1 = 3), and action
	 * takes each lane as values()[lane] and [lane + 1].
	 */
	public enum BeltSlot {
		LEFT_0, LEFT_1, RIGHT_0, RIGHT_1
	}

	public Belt2(Location loc) {
		super(loc, classSpacedNamed, "STONECUTTER");
	}

	/**
	 * The slots a mover at moverLoc reaches: the lane on its side, the near ends of both lanes when it
	 * stands up- or downstream, every slot for SELF (or from above or below).
	 */
	public List<BeltSlot> getBeltSlots(Location moverLoc, BlockFace face) {
		if(face == BlockFace.SELF || face == BlockFace.UP || face == BlockFace.DOWN) {
			return new ArrayList<BeltSlot>(Arrays.asList(BeltSlot.values()));
		}
		BlockFace dir = getFacing();
		// Mover's offset from the belt, in blocks.
		int dx = moverLoc.getBlockX() - getLocationREADONLY().getBlockX();
		int dz = moverLoc.getBlockZ() - getLocationREADONLY().getBlockZ();
		// Left of the travel direction: north -> west, east -> north.
		int lx = dir.getModZ();
		int lz = -dir.getModX();
		if(dx == lx && dz == lz) return new ArrayList<BeltSlot>(Arrays.asList(BeltSlot.LEFT_0, BeltSlot.LEFT_1));
		if(dx == -lx && dz == -lz) return new ArrayList<BeltSlot>(Arrays.asList(BeltSlot.RIGHT_0, BeltSlot.RIGHT_1));
		// Behind the belt (upstream) reaches both lane starts.
		if(dx == -dir.getModX() && dz == -dir.getModZ()) return new ArrayList<BeltSlot>(Arrays.asList(BeltSlot.LEFT_0, BeltSlot.RIGHT_0));
		// Any other offset, in front or not next to the belt, gets the downstream ends.
		return new ArrayList<BeltSlot>(Arrays.asList(BeltSlot.LEFT_1, BeltSlot.RIGHT_1));
	}

	public ItemStack getBeltItem(BeltSlot slot) {
		return getCarried(slot);
	}

	public void setBeltItem(ItemStack stack, BeltSlot slot) {
		setCarried(stack, slot);
	}

	/**
	 * Items at the downstream end go onto the next belt's lane start, or into the lift in front;
	 * upstream items move down their lane.
	 */
	@Override
	public void action() {
		Device next = Device.getDevice(getLocation().getBlock().getRelative(getFacing()).getLocation());
		// lane 0 is the left lane (slots 0 and 1), lane 2 the right (slots 2 and 3).
		for(int lane = 0; lane <= 2; lane += 2) {
			BeltSlot start = BeltSlot.values()[lane];
			BeltSlot end = BeltSlot.values()[lane + 1];
			ItemStack item = getBeltItem(end);
			if(item != null) {
				// Goes to the same lane's start on the next belt, only if that slot is empty;
				// otherwise the item waits.
				if(next instanceof Belt2 belt && belt.getBeltItem(start) == null) {
					belt.setBeltItem(item, start);
					setBeltItem(null, end);
				}else if(next instanceof Lift2 lift && lift.addItem(item)) {
					setBeltItem(null, end);
				}
			}
			// Runs after handing on, so an item moves one slot per action and a freed end is
			// refilled in the same action.
			if(getBeltItem(end) == null && getBeltItem(start) != null) {
				setBeltItem(getBeltItem(start), end);
				setBeltItem(null, start);
			}
		}
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Belt2.class);
		// Instances with a null location only supply the device stack.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Belt2(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 2));
		RecipeUtils.addDefaultRecipe(new Belt2(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
