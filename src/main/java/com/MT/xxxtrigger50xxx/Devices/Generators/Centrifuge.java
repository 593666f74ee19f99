/*
 * Runs a grid-powered refining device that turns uranium-line input items into one result per
 * action and writes it to the output slot. Each action tallies the input stacks by item key, picks
 * a single recipe in fixed priority and removes the ingredients from the matching stacks. It then
 * spends action power and logs productivity. Two of the recipes need the placing player to have
 * the "Uranium Reprocessing" tech. updateUI shows these recipes in slot 13, and addDevice
 * registers the device, its menu entry and its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Centrifuge extends Device {



	private static final long serialVersionUID = -39814092254499315L;
	private static String classSpacedNamed = "Centrifuge";

	public Centrifuge(Location loc) {
		super(loc);

		setMaterial("DARK_PRISMARINE_SLAB");
		this.deviceName = classSpacedNamed;
		this.setActionTimer(1);
		this.setOpenable(true);
		this.setGridRange(10);
		this.setIdlePower(3);
		this.setActionPower(20);
		this.setUseUI(true);
		this.useAutoSlots();
		this.useAutoUI();
		this.setUseUI(true);
		this.setModuleSlots(3);

		this.updateDeviceHeadItem();
		this.displayRotationOffset += 90;
		this.displayYScaleShift = -1.0f;
	}

	@Override
	public void updateUI() {
		this.useAutoUI();

		ArrayList<String> lore = new ArrayList<String>();

		// A fail reason of null or "None" means the last action had no problem, so no red line is
		// shown.
		if(getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(ChatColor.RED + " " + this.getFailReason());
			lore.add(" ");
		}
		
		lore.add(MineItems.whiteBold() + " " + ChatColor.UNDERLINE + "Standard Processing");
		lore.add(" ");
		lore.add(ChatColor.GRAY + " • 1 U235 + Rocket Fuel → Uranium Fuel Cell");
		lore.add(ChatColor.GRAY + " • 9 Uranium Ore →");
		lore.add(ChatColor.GRAY + "     0.4% Uranium 235");
		lore.add(ChatColor.GRAY + "     99.6% Uranium 238");
		
		lore.add(" ");
		lore.add(MineItems.whiteBold() + " " + ChatColor.UNDERLINE + "With Uranium Reprocessing Unlocked");
		lore.add(" ");
		lore.add(ChatColor.GRAY + " • 9 U235 + 1 U238 → 10 U235");
		lore.add(ChatColor.GRAY + " • 4 Used Fuel Cells → 1 U235");
		
		lore.add(" ");

		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Centrifuge Info", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);

		Inventory inv = this.getInventory();
		// Slot 13 is overwritten on every refresh, so anything placed there is replaced by the
		// info item.
		inv.setItem(13, powerStack);

	}

	@Override
	public void action() {
	    if (getGrid() == null) return;

	    if (this.getOutputSlot() == -1) {
	        this.setFailReason("No output slot");
	        return;
	    }

	    // Power is checked before any item is taken, so a tick without enough grid power consumes
	    // nothing.
	    if (!getGrid().hasPower(this.getActionPower())) return;

	    // The tech is read from the data of the player who placed the device, not of whoever has
	    // it open.
	    PlayerData pd = PlayerData.getPlayerData(getPlacerUUIDString());
	    boolean reprocessing = pd.hasTech("Uranium Reprocessing");

	    int u235Total = 0, u238Total = 0, usedCellTotal = 0, uraniumOreTotal = 0;
	    ItemStack rocketFuel = null;

	    List<ItemStack> u235Stacks = new ArrayList<>();
	    List<ItemStack> u238Stacks = new ArrayList<>();
	    List<ItemStack> usedCellStacks = new ArrayList<>();
	    List<ItemStack> uraniumOreStacks = new ArrayList<>();

	    // Items are counted over all input stacks of the same key, so several partial stacks can
	    // together meet a recipe's amount.
	    for (ItemStack stack : this.getInputItems()) {
	        if (!TUItems.isValid(stack)) continue;
	        String key = MineItems.getMTItemKey(stack);
	        if (key == null) continue;

	        switch (key) {
	            case "Uranium 235" -> {
	            	u235Total += stack.getAmount();
	            	u235Stacks.add(stack);
	            }
	            case "Uranium 238" -> {
	            	u238Total += stack.getAmount();
	            	u238Stacks.add(stack);
	            }
	            case "Used Uranium Fuel Cell" -> {
	            	usedCellTotal += stack.getAmount();
	            	usedCellStacks.add(stack);
	            }
	            case "Uranium Ore" -> {
	            	uraniumOreTotal += stack.getAmount();
	            	uraniumOreStacks.add(stack);
	            }
	            // Only one rocket fuel stack is kept; if several are present, the last one scanned
	            // is used.
	            case "Rocket Fuel" -> rocketFuel = stack;
	        }
	    }

	    ItemStack result = null;

	    // Priority: U235 + Rocket Fuel → Fuel Cell
	    if (u235Total >= 1 && rocketFuel != null) {
	        // Example: 12 U235 and one rocket fuel give one fuel cell, leaving 11 U235. This runs
	        // first, so rocket fuel blocks the other recipes.
	        consume(u235Stacks, 1);
	        consumeSingle(rocketFuel, 1);
	        result = MineItems.getIndustrialItem("Uranium Fuel Cell");
	    }
	    else if (reprocessing) {
	        // Example: 9 U235 and 1 U238 become 10 U235, a net gain of one U235 for one U238,
	        // which is what the two logItem calls record.
	        if (u235Total >= 9 && u238Total >= 1) {
	            consume(u235Stacks, 9);
	            consume(u238Stacks, 1);
	            result = MineItems.getIndustrialItem("Uranium 235");
				this.logItem(result, 1);
				this.logItem(MineItems.getIndustrialItem("Uranium 238"), -1);
	            result.setAmount(10);
	        }
	        else if (usedCellTotal >= 4) {
	            consume(usedCellStacks, 4);
	            result = MineItems.getIndustrialItem("Uranium 235");
				this.logItem(MineItems.getIndustrialItem("Used Uranium Fuel Cell"), -4);
				this.logItem(result, 1);
	        }
	    }

	    // Fallback: Uranium Ore
	    if (result == null && uraniumOreTotal >= 9) {
	        // Reached only when no recipe above produced a result. For example, with reprocessing,
	        // 5 U235, 2 used cells and 9 ore fall through to this ore path.
	        consume(uraniumOreStacks, 9);
	        // rollRange includes both bounds, so one value in 0..249 gives a 1 in 250 chance, the
	        // 0.4% listed in the UI.
	        if(TUMaths.rollRange(0, 249) == 0) {
	        	result = MineItems.getIndustrialItem("Uranium 235");
	        }else {
	        	result = MineItems.getIndustrialItem("Uranium 238");
	        }
	        this.logItem(result, 1);
	        this.logItem(MineItems.getIndustrialItem("Uranium Ore"), -9);
	    }

	    // No ingredients were consumed on this path, because every branch above consumes only
	    // after its amount check passes.
	    if (result == null) {
	        this.setFailReason("No refining possible");
	        return;
	    }

		this.productivityResult(result);
	    this.getInventory().setItem(this.getOutputSlot(), result);
	    // Power is drawn only after a result is produced, so failed ticks spend no action power.
	    this.getGrid().consumePower(this, this.getActionPower());
	    this.setConsumingPower(true);
	    
		if(TUMaths.isPlayerNearby(this.getLocation(), MineMain.nearDistance)) {
			this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_FIRE_AMBIENT, 1.0f, 1.0f);
		}
		this.incrementProductivity();

	}

	/**
	 * Takes amount items from the stacks in list order, emptying earlier ones first. For example,
	 * stacks of 5 and 6 with amount 9 become 0 and 2. Callers check the total first, so the loop
	 * always covers the amount.
	 */
	private void consume(List<ItemStack> stacks, int amount) {
	    int remaining = amount;
	    for (ItemStack stack : stacks) {
	        if (remaining <= 0) break;
	        int take = Math.min(stack.getAmount(), remaining);
	        stack.setAmount(stack.getAmount() - take);
	        remaining -= take;
	    }
	}

	/**
	 * Has no bound check. The caller only passes a stack that was found and takes 1, so the count
	 * never drops below zero.
	 */
	private void consumeSingle(ItemStack stack, int amount) {
	    stack.setAmount(stack.getAmount() - amount);
	}



	@Override

	public void visualUpdate(boolean nearbyPlayer) {

		visualIconUpdate(nearbyPlayer, Material.LIME_CANDLE, 0.5);

	}
	

	/**
	 * Builds a device with a null location to get its item stack for the menu entry and for a
	 * recipe of 3 Processing Units and 5 Steel Plates.
	 */
	public static void addDevice(){
		MinetorioListener.deviceClasses.put(classSpacedNamed, Centrifuge.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new Centrifuge(null).getDeviceStack(), false);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit", 3));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 5));
		RecipeUtils.addDefaultRecipe(new Centrifuge(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);

	}
	

	@Override

	public int getGridScore() {

		return 4;

	}



}
