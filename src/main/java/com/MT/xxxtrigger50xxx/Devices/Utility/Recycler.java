/*
 * Breaks down one input item per action into some of the ingredients of its recipe, and draws grid
 * power only when something was recycled. action takes the first non-empty input that is not a
 * damaged tool. It looks for a recycler-specific Minetorio recipe, then a normal Minetorio recipe,
 * then (when MineMain enables it) a vanilla recycle list, and writes the results into free output
 * slots. Ingredients from a recycler recipe come back in full, while other ingredients are rolled
 * per unit against returnPercent. addDevice registers the device class, its menu entry and its
 * crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class Recycler extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Recycler";

	/**
	 * Chance per ingredient unit of getting it back, set to 0.50 in the constructor; extraInfoLore
	 * shows it as a whole percentage, so 0.50 reads as 50.
	 */
	private double returnPercent; // Percent of ingredients returned

	public Recycler(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("LOOM");

		setActionPower(5);
		setIdlePower(1);
		setActionTimer(1);

		useAutoSlots();
		setOpenable(true);

		setUseUI(true);

		returnPercent = 0.50;
	}

	public void action() {
		if (getGrid() == null || !getGrid().hasPower(getActionPower())) {return;}// Return if not connected or not enough power
		if (getOutputSlot() == -1) {setFailReason("No output space"); return;} // Return if output inventory full
		boolean working = false;

		for (ItemStack input : getInputItems()) {
			// Stops scanning once the outputs fill up, since no later input could be placed
			// anyway.
			if (getOutputSlot() == -1) {break;}
			if (input == null || input.getAmount() <= 0) {continue;}

			Material type = input.getType();
			
			// A one-item copy is used for the damage check and recipe lookups, and the real stack
			// is decremented only after the output space check passes.
			ItemStack single = input.clone();
			single.setAmount(1);
			if (!isUndamagedTool(single)) {continue;} // Skip if is used tool
			
			List<ItemStack> ingredients = null;
			
			boolean isVanilla = true;
			boolean isRecycleRecipe = false;

			if (MineItems.isMinetorioItem(single)) { // Check if is MT recipe item

				MTRecipe mtRecipe = RecipeUtils.getFirstRecyclerRecipe(single);
				// If no recycle sub-recipe was found then recipe will be null as per above method code
				if (mtRecipe == null) {mtRecipe = RecipeUtils.getFirstRecipe(single);}
				else {
					// Marks that ingredients are returned whole rather than rolled.
					isRecycleRecipe = true;
				}
				
				if (mtRecipe != null) {
					ingredients = mtRecipe.getIngredientsRemoveLiquids();
					isVanilla = false;
				}
			} else if (!RecipeUtils.hasRecycleRecipe(type)) {continue;}
			
			// isVanilla is still true for non-Minetorio items and for Minetorio items with no
			// recipe at all, so both fall back to the vanilla recycle list by material when that
			// option is on; with it off, ingredients stays null and the item is skipped.
			if (isVanilla && MineMain.useVanillaRecycing) {ingredients = RecipeUtils.getRecycleIngredients(type);} 
			if (ingredients == null) {continue;}
			
			// One input item is consumed only when every ingredient has an empty output slot.
			if (!hasOutputSpace(ingredients.size())) {continue;}
			// The stack is reduced in place before outputs are written, so one unit is spent even
			// if every roll returns nothing.
			input.setAmount(input.getAmount()-1);

			for (ItemStack ing : ingredients) {
				
				int slot = getOutputSlot();
				if (slot == -1) {break;}
				
				if (!isRecycleRecipe) {
					int returned = 0;
					// Each unit of the ingredient gets its own roll; with amount 3 and
					// returnPercent 0.5, the chance of getting nothing back is 0.125.
					for (int i = 0; i < ing.getAmount(); i++) {
						if (Math.random() < returnPercent) {returned += 1;}
					}
					
					if (returned <= 0) {continue;}
					// At most one of this ingredient is placed whatever the rolls give, so 3
					// successful rolls still yield 1.
					if (returned > 1) {returned = 1;}
					
					ItemStack output = ing.clone();
					output.setAmount(returned);
					getInventory().setItem(slot,output);
				} else {
					getInventory().setItem(slot,ing.clone());
				}
			}

			// Only one input unit is recycled per action; the break ends the scan after it.
			working = true;
			break;
		}

		if (working) {
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);

			// The shear sound plays only when the closest player is within 6 blocks.
			if (closestPlayerDistance <= 6) {
				getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_BEEHIVE_SHEAR, 0.5f, 0.5f);
			}
		}

		return;
	}

	public void updateUI() {
		useAutoUI();
	}

	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();

		lore.add(" ");
		lore.add("" + ChatColor.YELLOW + " Returns " + (int)(returnPercent*100) + "% of ingredients");

		return lore;
	}

	/**
	 * Returns true for any item whose meta is not Damageable, so only Damageable items with damage
	 * above zero are rejected.
	 */
	private boolean isUndamagedTool(ItemStack stack) {
	    ItemMeta itemMeta;
	    if ((itemMeta = stack.getItemMeta()) instanceof Damageable) {
	      Damageable damageable = (Damageable)itemMeta;
	      if (damageable.getDamage() == 0)
	        return true; 
	    } else {
	      return true;
	    }
	    return false;
	  }

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Recycler.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new Recycler(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate",5));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit",2));
		RecipeUtils.addDefaultRecipe(new Recycler(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
