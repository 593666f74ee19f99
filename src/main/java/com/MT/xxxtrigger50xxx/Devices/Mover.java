/*
 * Each action first checks grid power and loaded chunks, then picks the target. The target is the
 * block in front, or the belt or lift below when the front is air, wrapped in a MoverOutput. The
 * source slots are walked in order, and one item moves from the first slot whose item has space
 * and actually lands. Sources are the out slots of a device behind, or a vanilla container, where
 * furnace-like blocks give only their result slot. Power is consumed only on a successful move.
 * The UI toggles three mods that callers read through hasMod.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Each action takes one item from what lies behind it (a device's output slots, a vanilla
 * container) and hands it to what lies in front of it.
 */
public class Mover extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Mover";

	/**
	 * FORWARD is the block the mover faces. DOWN is the block under the mover, used when the front
	 * is air and the mover stands on a belt or lift: it then places on both sides of it.
	 */
	public enum OutDirection {
		FORWARD, DOWN
	}

	/**
	 * Each mod is switched on or off by clicking UI slot 11, 15 or 22; the set is kept per mover.
	 */
	public enum MoverMod {
		BARREL_TREATMENT, STACK_OVERRIDE, ALTERNATE_OUTPUT
	}

	private HashSet<MoverMod> mods = new HashSet<MoverMod>();
	/**
	 * This flips after every successful move and is handed to MoverOutput.addStack, so consecutive
	 * items can alternate between targets.
	 */
	private boolean toggle = false;

	public Mover(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("DISPENSER");
		setActionTimer(1);
		setActionPower(1);
		setOpenable(true);
		setUseUI(true);
		setStoreForm(false);
		updateDeviceHeadItem();
	}

	public static boolean isMover(Location loc) {
		return Device.getDevice(loc) instanceof Mover;
	}

	public boolean hasMod(MoverMod mod) {
		return mods.contains(mod);
	}

	/**
	 * Relative to getFacing, so for a mover facing DOWN both directions name the same block.
	 */
	public Location getOutputLocation(OutDirection dir) {
		if(dir == OutDirection.DOWN) {
			return getLocation().getBlock().getRelative(BlockFace.DOWN).getLocation();
		}
		return getLocation().getBlock().getRelative(getFacing()).getLocation();
	}

	public Location getInputLocation() {
		return getLocation().getBlock().getRelative(getFacing().getOppositeFace()).getLocation();
	}

	/**
	 * Centred on the front block horizontally and a quarter block up, for items dropped into air.
	 */
	public Location getOutputDropLocation() {
		return getOutputLocation(OutDirection.FORWARD).add(0.5, 0.25, 0.5);
	}

	public Chunk getOutChunk(OutDirection dir) {
		return getOutputLocation(dir).getChunk();
	}

	@Override
	public void action() {
		// A missing grid is reported as lack of power as well.
		if(getGrid() == null || !getGrid().hasPower(getActionPower())) {
			setFailReason("Not Enough Power");
			return;
		}
		OutDirection dir = OutDirection.FORWARD;
		// Chunks are checked first so that looking at the target never loads one.
		if(!isChunkLoaded() || !isLoaded(getOutputLocation(dir)) || !isLoaded(getInputLocation())) {
			setFailReason("Not Loaded");
			return;
		}
		MoverIOCenter.DeviceIOType type = MoverIOCenter.getIOType(getOutputLocation(dir));
		// Output switches to the block below only when the front is air and that block is a belt
		// or lift. Any other block below keeps the air target, where the item is dropped.
		if(type == MoverIOCenter.DeviceIOType.AIR) {
			MoverIOCenter.DeviceIOType below = MoverIOCenter.getIOType(getOutputLocation(OutDirection.DOWN));
			if(below == MoverIOCenter.DeviceIOType.BELT || below == MoverIOCenter.DeviceIOType.LIFT) {
				dir = OutDirection.DOWN;
				type = below;
			}
		}
		if(type == null) {
			setFailReason("No Valid Output");
			return;
		}
		// placeBoth covers the two cases where the target lies directly beneath: the belt-below
		// switch and a mover facing down.
		boolean placeBoth = dir == OutDirection.DOWN || getFacing() == BlockFace.DOWN;
		MoverOutput output = new MoverOutput(this, type, placeBoth, dir);
		// The output's own loaded check can still fail after the block chunks above have passed.
		if(!output.isLoaded()) {
			setFailReason("Not Loaded");
			return;
		}

		// This also sets sourceVD, which the stale-marking after a move relies on, so it must run
		// before the loop.
		Inventory from = getSourceInventory();
		if(from == null) {
			setFailReason("No Valid Input");
			return;
		}
		boolean full = false;
		// full becomes true once any valid item is seen. If the loop ends without a move, the
		// reason is then Output Full rather than Nothing To Move.
		for(int slot : getSourceSlots(from)) {
			ItemStack stack = from.getItem(slot);
			if(!TUItems.isValid(stack)) continue;
			full = true;
			if(!output.hasSpace(stack, 1)) continue;
			// The target is counted before and after adding. An unchanged count means the item did
			// not land, so the source slot is left alone and the next slot is tried.
			int before = countAtTarget(output, dir, stack);
			output.addStack(stack, toggle);
			if(before != -1 && countAtTarget(output, dir, stack) == before) continue;
			// Exactly one item leaves the slot: a stack of 1 empties it, and a stack of 5 is
			// written back as 4.
			if(stack.getAmount() <= 1) {
				from.setItem(slot, null);
			}else {
				stack.setAmount(stack.getAmount() - 1);
				from.setItem(slot, stack);
			}
			// A fully virtual chest is written back to its block later; other containers were
			// changed in place.
			if(sourceVD != null && sourceVD.fullVirtual) sourceVD.markStaleInventory();
			if(output.vd != null && output.vd.fullVirtual) output.vd.markStaleInventory();
			// Only one item moves per action; the return skips the fail reason set after the loop.
			toggle = !toggle;
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
			setFailReason("None");
			return;
		}
		setFailReason(full ? "Output Full" : "Nothing To Move");
	}

	private boolean isLoaded(Location loc) {
		// Shifting block coordinates right by 4 gives chunk coordinates: x 17 maps to chunk 1, and
		// x -1 to chunk -1.
		return loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
	}

	/**
	 * Transient, so it is not saved with the mover; each getSourceInventory call resets it.
	 */
	private transient VanillaDevice sourceVD;

	private Inventory getSourceInventory() {
		sourceVD = null;
		Location in = getInputLocation();
		Device device = Device.getDevice(in);
		if(device != null) {
			MoverIOCenter.DeviceIOType type = MoverIOCenter.getIOType(in);
			// A device behind the mover is a source only if getIOType gives it a type; otherwise
			// the action reports No Valid Input.
			if(type == null) return null;
			return device.getInventory();
		}
		BlockState state = in.getBlock().getState();
		if(state instanceof BlockInventoryHolder) {
			sourceVD = VanillaDevice.getVanillaDevice(in);
			return sourceVD == null ? null : sourceVD.getInventory();
		}
		return null;
	}

	/**
	 * A device behind gives its own out slots; for a vanilla container the slot list is built from
	 * its inventory type.
	 */
	private ArrayList<Integer> getSourceSlots(Inventory from) {
		Device device = Device.getDevice(getInputLocation());
		if(device != null) return device.getOutSlots();
		ArrayList<Integer> slots = new ArrayList<Integer>();
		InventoryType type = from.getType();
		// Furnace, blast furnace and smoker offer only slot 2, the result, so their fuel and input
		// are never pulled.
		if(type == InventoryType.FURNACE || type == InventoryType.BLAST_FURNACE || type == InventoryType.SMOKER) {
			slots.add(2);
			return slots;
		}
		for(int i = 0; i < from.getSize(); i++) {
			slots.add(i);
		}
		return slots;
	}

	/**
	 * How many of the item (or free belt and lift slots) the target holds, so a move that did not
	 * land leaves the source untouched. -1 when the item always lands (dropped into the world, or put
	 * on an AdvancedChests page just found to have room).
	 */
	private int countAtTarget(MoverOutput output, OutDirection dir, ItemStack stack) {
		// The count must mean the same before and after addStack, since action compares the two
		// values for equality.
		switch(output.getType()) {
		case AIR:
		case ADVANCED_CHEST:
			return -1;
		case BELT:
		case LIFT:
			Device target = Device.getDevice(getOutputLocation(dir));
			// Belts and lifts are measured by open slots, so a landed item shows as one fewer open
			// slot.
			return target == null ? 0 : target.openSlotCount();
		default:
			Inventory inv = output.getInventory();
			if(inv == null) return 0;
			int count = 0;
			for(ItemStack item : inv.getContents()) {
				if(item != null && item.isSimilar(stack)) count += item.getAmount();
			}
			return count;
		}
	}

	@Override
	public void updateUI() {
		// All 27 slots get gold panes first, then the info icon goes at 13 and the mod buttons at
		// 11, 15 and 22; onUIClick relies on the same slot numbers.
		for(int i = 0; i < 27; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		getInventory().setItem(13, createInfoIcon());
		getInventory().setItem(11, modStack(MoverMod.STACK_OVERRIDE, Material.PISTON, "Fills slots up to full stacks."));
		getInventory().setItem(15, modStack(MoverMod.BARREL_TREATMENT, Material.BARREL, "Treats the target as a barrel."));
		getInventory().setItem(22, modStack(MoverMod.ALTERNATE_OUTPUT, Material.COMPARATOR, "Alternates between the halves of a belt."));
	}

	private ItemStack modStack(MoverMod mod, Material material, String desc) {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Enabled", hasMod(mod) + ""));
		lore.addAll(MineUtil.wrapText(desc, 45, ChatColor.WHITE, 1));
		return TUItems.createItem(material, MineItems.whiteBold() + TUMaths.capitalizeWords(mod.name().replace("_", " ").toLowerCase()), lore);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		MoverMod mod = null;
		if(event.getSlot() == 11) mod = MoverMod.STACK_OVERRIDE;
		if(event.getSlot() == 15) mod = MoverMod.BARREL_TREATMENT;
		if(event.getSlot() == 22) mod = MoverMod.ALTERNATE_OUTPUT;
		if(mod == null) return;
		// remove returns false when the mod was off, so this one line turns a mod off or, failing
		// that, on.
		if(!mods.remove(mod)) mods.add(mod);
		updateUI();
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Mover.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Mover(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 2));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 1));
		RecipeUtils.addDefaultRecipe(new Mover(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
