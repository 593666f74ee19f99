/*
 * Holds a single number, the ship's position in space, which getNebulaFields compares against
 * every known nebula field. The UI shows this position on an info icon in slot 13 of a 27-slot
 * pane grid. Clicks on that icon move the position outward or inward in steps of moveStep and then
 * redraw the UI. Because action does nothing, the position changes only through those clicks.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.NebulaField;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The heart of a ship: its position in space (starting at its world's planet) decides which
 * nebula fields it flies in and how far rockets travel to its pads. Its owner moves it by clicks.
 */
public class ShipCore extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Ship Core";

	/**
	 * One step size shared by every core; it is also shown in the click hints.
	 */
	private static int moveStep = 10;

	/**
	 * Stays at 0 when the location is null or its world has no planet.
	 */
	private double spacePosition = 0;

	public ShipCore(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("BEACON");
		setOpenable(true);
		setUseUI(true);
		if(loc != null) {
			Planet planet = PlanetHandler.getPlanetByWorld(loc.getWorld());
			if(planet != null) spacePosition = planet.getStartPlanetDistance();
		}
	}

	public double getSpacePosition() {
		return spacePosition;
	}

	public ArrayList<NebulaField> getNebulaFields() {
		ArrayList<NebulaField> fields = new ArrayList<NebulaField>();
		// A new list is built on each call, so callers may change it freely. Whether a position on
		// a field's edge counts is decided only by that field's contains().
		for(NebulaField field : NebulaField.getAllFields()) {
			if(field.contains(spacePosition)) fields.add(field);
		}
		return fields;
	}

	@Override
	public void action() {
	}

	@Override
	public void updateUI() {
		for(int i = 0; i <= 26; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		ItemStack info = createInfoIcon();
		ArrayList<String> lore = new ArrayList<String>();
		// Printed as a double, for example 30.0.
		lore.add(MineUtil.colon(" Space Position", spacePosition + ""));
		for(NebulaField field : getNebulaFields()) {
			lore.add(MineUtil.colon(" Nebula Field", field.getFieldName()));
		}
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Fly Out +" + moveStep));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Fly In -" + moveStep));
		TUItems.addLore(info, lore);
		getInventory().setItem(13, info);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Clicks outside the info icon are ignored.
		if(event.getSlot() != 13) return;
		// isLeftClick is also true for shift-left, so both click types move the ship outward.
		if(event.isLeftClick()) spacePosition += moveStep;
		else if(event.isRightClick()) spacePosition = Math.max(0, spacePosition - moveStep);
		updateUI();
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ShipCore.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new ShipCore(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 10));
		ings.add(MineItems.getIndustrialItem("Processing Unit", 5));
		RecipeUtils.addDefaultRecipe(new ShipCore(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
