/*
 * Keeps a static list of every created pad, so a pad can be found by its generated name or listed
 * by placer. A pad joins the list in postCreate and leaves it in cleanup. Its action does nothing,
 * and slots 9 to 26 serve as both clickable and output storage beneath a gold-pane header row.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Receives the cargo of rockets into slots 9 to 26. Rockets pick it by its name.
 */
public class CargoPad extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Cargo Pad";

	/**
	 * Static registry shared by all pads; the contains() check in postCreate keeps a pad from
	 * being added twice.
	 */
	private static ArrayList<CargoPad> pads = new ArrayList<CargoPad>();

	private String cargoName;

	public CargoPad(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("SMOOTH_STONE_SLAB");
		setOpenable(true);
		setUseUI(true);
		setStoreForm(true);
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for(int i = 9; i <= 26; i++) {
			slots.add(i);
		}
		setClickableSlots(slots);
		setOutputSlots(slots);
		standardMoverBehavior = true;
		// Built from the world and block coordinates: a pad at 10, 64, -3 in world "world" is
		// named "Pad world 10 64 -3". Prototypes made with a null location keep a null name.
		if(loc != null) cargoName = "Pad " + loc.getWorld().getName() + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ();
	}

	public String getCargoName() {
		return cargoName;
	}

	@Override
	public void postCreate(boolean first) {
		if(!pads.contains(this)) pads.add(this);
	}

	@Override
	public void cleanup() {
		pads.remove(this);
	}

	public static ArrayList<CargoPad> getPads(UUID placer) {
		ArrayList<CargoPad> owned = new ArrayList<CargoPad>();
		for(CargoPad pad : pads) {
			// Objects.equals lets a null placer match pads that have no placer.
			if(Objects.equals(pad.getPlacerUUID(), placer)) owned.add(pad);
		}
		return owned;
	}

	public static CargoPad getPadByName(String name) {
		// Pads with a null name never match, because name.equals(null) is false.
		if(name == null) return null;
		for(CargoPad pad : pads) {
			if(name.equals(pad.getCargoName())) return pad;
		}
		return null;
	}

	@Override
	public void action() {
	}

	@Override
	public void updateUI() {
		for(int i = 0; i <= 8; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		ItemStack info = createInfoIcon();
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Pad Name", cargoName));
		TUItems.addLore(info, lore);
		// Slot 4 overwrites the pane laid down by the loop above.
		getInventory().setItem(4, info);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CargoPad.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new CargoPad(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 2));
		RecipeUtils.addDefaultRecipe(new CargoPad(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
