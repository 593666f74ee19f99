/*
 * A battery whose capacity depends on how many battery items are loaded into it, up to 50, and
 * which consumes sulfuric acid to stay active. Players left-click slot 13 of its UI to load
 * Battery items from their inventory and right-click it to take them back; onUIClick keeps the
 * batteries count in step with the items moved. Each action call first applies a self-discharge of
 * half the battery count when on a grid and not recently charged. It then pays the acid upkeep and
 * sets capacity to batteries times maxBatteryCapacity. If acid is short or no batteries are
 * loaded, it zeroes both capacity and charge. visualUpdate reuses the parent's colour bands but
 * shows a bank with zero capacity as empty.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.io.Serial;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BatteryBank extends Battery2 {

	@Serial
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so the limit of 50 batteries is shared by every bank.
	 */
	private static int maxBatteries = 50;
	private int batteries = 0;
	
	public BatteryBank(Location loc) {
		super(loc);
		setMaterial("OBSERVER");
		deviceName = "Battery Bank";
		addLiquidType(LiquidType.SULFURIC_ACID, 1000);
		updateDeviceHeadItem();
	}
	
	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Stored Power",getStored() + "/" + getCapacity()));
		lore.add(MineUtil.colon(" Batteries",batteries + "/" + maxBatteries));
		lore.add(MineUtil.colon(" Sulfric Acid","" + getStoredLiquid(LiquidType.SULFURIC_ACID)));
		lore.add(" ");
		lore.add(MineUtil.colon(" Left Click","Add Batteries"));
		lore.add(MineUtil.colon(" Right Click","Remove Batteries"));

		
		// When a fail reason other than "None" is set, it is shown in red under the controls.
		if (!getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(ChatColor.RED + " " + getFailReason());
		}
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER,MineItems.whiteBold() + "Power", 
				lore);
		powerStack = TUItems.setModelData(powerStack,9531);

		
		Inventory inv = getInventory();
		inv.setItem(13,powerStack);

		
		ItemStack gPane = MainMenu.createGoldPane();
		for (int i = 0; i <= 26; i++) {
			if (i != 13)
				inv.setItem(i, gPane);
		}
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Clicks on other slots return before the cancel, so they are left to the normal inventory
		// handling.
		if (event.getSlot() != 13)
			return;
		event.setCancelled(true);
		Player player = (Player) event.getWhoClicked();
		if (event.isLeftClick()) {
			// Free battery slots, for example 50 - 46 = 4.
			int needed = maxBatteries - batteries;
			if (needed <= 0)
				return;
			int removed = 0;
			Inventory inv = player.getInventory();
			// With needed 4 and Battery stacks of 3 and then 5, the first stack is taken whole
			// (needed becomes 1). The second stack drops to 4, and the loop breaks.
			for (int i = 0; i < inv.getSize(); i++) {
				ItemStack stack = inv.getItem(i);
				if (stack != null) {
					if (MineItems.isIndustrialItem(stack,"Battery")) {
						int amount = stack.getAmount();
						if (amount <= needed) {
							removed += amount;
							needed-=amount;
							inv.setItem(i,null);
						} else {
							removed += needed;
							stack.setAmount(amount-needed);
							needed = 0;
						}
						if (needed <= 0) {
							break;
						}
					}
				}
			}
			if (removed > 0) {
				batteries += removed;
				updateUI();
			}
		} else if (event.isRightClick()) {
			if (batteries <= 0)
				return;
			ItemStack give = new Battery2(null).getDeviceStack();
			// At most one stack is returned per click, capped by the item's maximum stack size.
			int amount = Math.min(batteries,give.getMaxStackSize());
			give.setAmount(amount);
			HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(give);
			// Items that did not fit come back as leftovers and are subtracted, so the count only
			// drops by what the player actually received.
			int successfullyAdded = amount;
			if (!leftover.isEmpty()) {
				for (ItemStack left : leftover.values())
					successfullyAdded-= left.getAmount();
			}
			if (successfullyAdded > 0) {
				batteries -= successfullyAdded;
				updateUI();
			}
		}
	}
	
	@Override
	public void action() {
		int stored = getStored();
		if (stored > 0) {
			if (getGrid() != null) {
				if (!recentlyCharged)
					setStored(getStored()-1*batteries/2);
				recentlyCharged = false;
			}
		}
		if (batteries > 0) {
			// Upkeep is a quarter of the battery count, truncated, with a minimum of 1. For
			// example, 10 batteries need 2 and 3 batteries need 1.
			int neededAcid = (int) (batteries*0.25);
			if (neededAcid <= 0)
				neededAcid = 1;
			if (getStoredLiquid(LiquidType.SULFURIC_ACID)  >= neededAcid) {
				setStoredLiquid(LiquidType.SULFURIC_ACID,getStoredLiquid(LiquidType.SULFURIC_ACID)-neededAcid);
				// Capacity is recomputed on every call from the current count, for example 10
				// batteries give 10 * 1000 = 10000 at the default maximum.
				setCapacity(batteries*Battery2.maxBatteryCapacity);
			} else {
				// A shortage wipes the stored charge as well as the capacity, so acid must be
				// supplied on every call to keep power.
				setFailReason("Need " + neededAcid + " Suluric Acid");
				setCapacity(0);
				setStored(0);
			}
		} else {
			setCapacity(0);
			setStored(0);
		}
	}
	
	private static ItemStack battery0 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjcxYzJiNDc4MjY0NmIzODA0MDhhYjQ0ODljOTg1MzFiMzBlZDQyYTNhOWY2ZDMzMjY5ZWZjNWVkZjVkYzBlOCJ9fX0=");
	private static ItemStack battery1 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2U1MGUyZTQxOGI5ZDk1NTgzNzE3N2JhNjQzZDJmNzVkNGU3ZjU5M2MzZTFkYjZlZTlkNDEwNzQxZjQzNTM1ZSJ9fX0=");
	private static ItemStack battery2 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2U1MGUyZTQxOGI5ZDk1NTgzNzE3N2JhNjQzZDJmNzVkNGU3ZjU5M2MzZTFkYjZlZTlkNDEwNzQxZjQzNTM1ZSJ9fX0=");
	private static ItemStack battery3 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2U1MGUyZTQxOGI5ZDk1NTgzNzE3N2JhNjQzZDJmNzVkNGU3ZjU5M2MzZTFkYjZlZTlkNDEwNzQxZjQzNTM1ZSJ9fX0=");
	private static ItemStack battery4 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2IxNDMxN2UzYWE0YmVhODgwMjdkNTQ1N2E2YjEzZTFiZWE3YjU0ZjVhZTE0ODY0OTEwNjNlYzAxODZlZDY2MiJ9fX0=");
	
	/**
	 * The parent's lastMaterial is private, so the bank keeps its own copy to track band changes.
	 */
	private transient Material lastMaterial;
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		Material mat = Material.RED_CONCRETE;
		ItemStack displayStack = battery0;
		// This guard keeps a zero-capacity bank on red and battery0. Without it, a charge of 0
		// would pass the inherited thresholds and show as full.
		if (getCapacity() != 0) {
			if (getStored() > 0) {
				mat = Material.ORANGE_CONCRETE;
				displayStack = battery1;
			}
			if (getStored() >= getCapacity()*0.25) {
				mat = Material.YELLOW_CONCRETE;
				displayStack = battery2;
			}
			if (getStored() >= getCapacity()*0.50){
				mat = Material.GREEN_CONCRETE;
				displayStack = battery3;
			}
			if (getStored() >= getCapacity()) {
				mat = Material.LIME_CONCRETE;
				displayStack = battery4;
			}
		}
		
		
		if (lastMaterial == null || lastMaterial != mat) {
			updateDisplayStack(displayStack);
			if (!MineMain.prettyDevices)
				visualIconUpdate(nearbyPlayer, mat, 1.0);
		}
		lastMaterial = mat;
	
	}
	
	private static String classSpacedNamed = "Battery Bank";	
	/**
	 * Registers the bank like Battery2 does, but with an advanced recipe built from industrial
	 * items.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, BatteryBank.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new BatteryBank(null).getDeviceStack(),false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate",7));
		ings.add(MineItems.getIndustrialItem("Processing Unit"));
		ings.add(new ItemStack(Material.QUARTZ_BLOCK,4));
		RecipeUtils.addDefaultRecipe(new BatteryBank(null).getDeviceStack() ,ings,MTRecipe.RecipeType.ADVANCED,false);
	}
}
