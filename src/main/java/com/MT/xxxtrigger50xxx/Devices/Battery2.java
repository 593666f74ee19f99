/*
 * A power-storage device holding an integer charge kept between 0 and its capacity, shown as a
 * power item in a 27-slot UI and as a colour-coded head and concrete icon. Other code moves energy
 * with addPower, removePower and hasPower, and every write passes through setStored, which clamps
 * the value. Each action call on a battery that is on a grid drains one unit, unless addPower ran
 * since the previous drain. The recentlyCharged flag links these calls: addPower sets it and
 * action clears it. addDevice registers the class, its menu stack and its basic crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.io.Serial;
import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Battery2 extends Device {

	@Serial
	private static final long serialVersionUID = 8502435579795642989L;

	private int capacity;
	private int stored;
	
	/**
	 * Public and static, so changing it affects batteries built afterwards; subclasses also derive
	 * their capacity from it.
	 */
	public static int maxBatteryCapacity = 1000;
	
	public Battery2(Location loc) {
		super(loc);
		capacity = maxBatteryCapacity;
		stored = 0;
		setMaterial("OBSERVER");
		deviceName = "Battery";
		setActionTimer(5);
		setUseUI(true);
		setGridRange(10);
		setStoreForm(false);
		displayLockedHorizontal = true;
		updateDeviceHeadItem();
	}
	
	@Override
	public void updateUI() {
		// The lore reads stored over capacity, for example " 250/1000".
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER,MineItems.goldBold() + "Power", 
				TUItems.basicLore(MineItems.whiteBold() + " " + stored + "/" + capacity));
		powerStack = TUItems.setModelData(powerStack,9531);

		
		Inventory inv = getInventory();
		inv.setItem(13,powerStack);

		
		ItemStack gPane = MainMenu.createGoldPane();
		// Slot 13 holds the power item, and every other slot from 0 to 26 gets a gold pane.
		for (int i = 0; i <= 26; i++) {
			if (i != 13)
				inv.setItem(i, gPane);
		}
	}
	
	@Override
	public void action() {
		// This local shadows the field; the decrement below writes the field directly, which
		// cannot go negative because stored is above 0 here.
		int stored = getStored();
		if (stored > 0) {
			if (getGrid() != null) {
				// A battery charged since the last drain skips one unit of self-discharge. The
				// flag is only cleared when the battery has charge and a grid, so otherwise it
				// stays set.
				if (!recentlyCharged)
					this.stored--;
				recentlyCharged = false;
			}
		}
	}
	
	/**
	 * Head textures for the five charge bands chosen in visualUpdate, from empty (battery0) to
	 * full (battery4).
	 */
	private static ItemStack battery0 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMGQ2MWFiMDEzNmM2OWQ3Y2FkZGQ1NjZkMmU5YmNiMzVmZGM1ZjllM2NhMzUxZTI3MzYyYWJmMTM3NGM0ZTU4In19fQ==");
	private static ItemStack battery1 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzgzZGZjMjM2ZmJkZWZlZTM3YmY2YjZkMTYyYTk3ZDdiZmQ1NGQ5ZDQxM2JkOGQ5YmFkMzdhOTdhMWU0ZDcxMCJ9fX0=");
	private static ItemStack battery2 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWNhM2I1MDE3YzkyYjRiYWRjMGVkZjRhNmQxMTVkYjlkODExZTdjMWNkZGY3NjZlOGJkYjkzNzU1ZWU5NzJhNCJ9fX0=");
	private static ItemStack battery3 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTUyODUyNWMwYTc4Mzk4NmQxODYzYjU4YmJiNTExZjgwYWI0MTFkOGRhYTk2Zjg3NGJjZDlmNjU4ODA5YThhOSJ9fX0=");
	private static ItemStack battery4 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDMwOTk2YjgzMTI2Yjc2MTU5NDg4NWQ1MDljZmYyZGExMWNkYTU1NDUwYzhjZjYwYjI4ZGRhY2JjZjAyOTRhMSJ9fX0=");
	
	/**
	 * Transient, so it is null after loading, which forces one redraw on the first visualUpdate.
	 */
	private transient Material lastMaterial;
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		// The checks cascade and a later match overrides an earlier one. With capacity 1000: 0 is
		// red, 1 to 249 orange, 250 to 499 yellow, 500 to 999 green, and 1000 lime. With capacity
		// 0, a charge of 0 passes every check from the second onward and ends on lime.
		Material mat = Material.RED_CONCRETE;
		ItemStack displayStack = battery0;
		if (getStored() > 0) {
			mat = Material.ORANGE_CONCRETE;
			displayStack = battery1;
		}
		if (getStored() >= capacity*0.25) {
			mat = Material.YELLOW_CONCRETE;
			displayStack = battery2;
		}
		if (getStored() >= capacity*0.50){
			mat = Material.GREEN_CONCRETE;
			displayStack = battery3;
		}
		if (getStored() >= getCapacity()) {
			mat = Material.LIME_CONCRETE;
			displayStack = battery4;
		}
		
		
		// The block is redrawn only when the colour band changes, because each band pairs one
		// material with one head.
		if (lastMaterial == null || lastMaterial != mat) {
			updateDisplayStack(displayStack);
			if (!MineMain.prettyDevices)
				visualIconUpdate(nearbyPlayer, mat, 1.0);
		}
		lastMaterial = mat;
	
	}
	
	
	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getStored() {
		return stored;
	}

	/**
	 * Clamps the value to the range 0 to capacity. With capacity 1000, 1200 becomes 1000 and -5
	 * becomes 0.
	 */
	public void setStored(int stored) {
		this.stored = stored;
		if (stored < 0)
			this.stored = 0;
		if (stored > getCapacity())
			this.stored = getCapacity();
	}

	public boolean hasPower(int amount) {
		if (getStored() >= amount)
			return true;
		return false;
	}

	/**
	 * Drawing more than is stored empties the battery without any signal, so callers check
	 * hasPower first.
	 */
	public void removePower(int amount) {
		setStored(getStored() - amount);
	}

	public boolean recentlyCharged = false;
	/**
	 * Any positive amount marks the battery as charged. This suppresses the next self-discharge in
	 * action, even if the amount is clamped away because the battery is full.
	 */
	public void addPower(int amount) {
		if (amount > 0) {
			recentlyCharged = true;
		}
		setStored(getStored() + amount);
	}

	/**
	 * Room left for charge, for example 1000 - 750 = 250.
	 */
	public int getUncharged() {
		return getCapacity()-getStored();
	}

	private static String classSpacedNamed = "Battery";	
	/**
	 * Throwaway instances with a null location supply the item stack for the guide menu and for
	 * the recipe output.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Battery2.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new Battery2(null).getDeviceStack(),false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE,7));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK));
		ings.add(new ItemStack(Material.QUARTZ_BLOCK));
		RecipeUtils.addDefaultRecipe(new Battery2(null).getDeviceStack() ,ings,MTRecipe.RecipeType.BASIC,false);
	}
}
