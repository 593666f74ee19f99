/*
 * Each action looks for a chest minecart around the block and pours the stock of slots 0 to 17
 * into it, keeping whatever does not fit. No grid power is used. Only the first chest cart found
 * is loaded per action, after which the fail reason is cleared; with no cart the fail reason reads
 * "No Cart".
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Loads its stock (slots 0 to 17) into a chest minecart standing next to it.
 */
public class TrainStation extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Train Station";

	public TrainStation(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("CHISELED_STONE_BRICKS");
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for(int i = 0; i <= 17; i++) {
			slots.add(i);
		}
		setInputSlots(slots);
		setClickableSlots(slots);
	}

	@Override
	public void action() {
		// Offsetting to the block centre gives a search box reaching 1.5 blocks each way, covering
		// the block and its direct neighbours.
		Location center = getLocation().add(0.5, 0.5, 0.5);
		for(Entity ent : center.getWorld().getNearbyEntities(center, 1.5, 1.5, 1.5)) {
			// The chest-cart entity type comes from the version adapter, so the cast below runs
			// only on matching entities.
			if(!ent.getType().equals(MineMain.version.getMinecartChestEntityType())) continue;
			Inventory cart = ((StorageMinecart) ent).getInventory();
			for(int slot : getInSlots()) {
				ItemStack stack = getInventory().getItem(slot);
				if(!TUItems.isValid(stack)) continue;
				// A clone is offered, so the slot is replaced rather than changed in place.
				// addItem reports leftovers keyed by argument index, and with one argument that
				// key is 0.
				HashMap<Integer, ItemStack> left = cart.addItem(stack.clone());
				// Example: 64 cobblestone with room for 40 leaves 24 in the slot; a stack that
				// fits completely clears the slot.
				getInventory().setItem(slot, left.isEmpty() ? null : left.get(0));
			}
			setFailReason("None");
			// Returns after the first cart, so any other carts wait for later actions.
			return;
		}
		setFailReason("No Cart");
	}

	@Override
	public void updateUI() {
		for(int i = 18; i <= 26; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		getInventory().setItem(22, createInfoIcon());
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, TrainStation.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new TrainStation(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 2));
		RecipeUtils.addDefaultRecipe(new TrainStation(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
