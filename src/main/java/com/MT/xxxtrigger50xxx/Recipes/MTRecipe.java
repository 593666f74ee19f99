/*
 * Holds one machine crafting recipe as a persisted record, keeping the result and ingredients as
 * item strings and decoding them lazily into transient caches. Each recipe is registered in the
 * static allRecipes map under its ID: the constructor saves and registers it, and onCreate
 * registers it again on non-first creation. An ingredient may carry a liquid as a water bucket
 * whose display name holds "LIQUID:<type>:<amount>"; getIngredientsRemoveLiquids strips it out and
 * stores the type and amount. The required technology is looked up from a name derived from the
 * ID.
 */
package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MTRecipe extends Saveable {

	/*
	 * Class that holds recipe info
	 */

	public static enum RecipeType {
		NONE, CRAFTING, CRUDE, BASIC, ADVANCED, RECYCLER;
	}

	private static final long serialVersionUID = 7854376160787400151L;

	// Keyed by recipeID
	public static HashMap<String, MTRecipe> allRecipes = new HashMap<>();

	private boolean premiumRecipe = false;
	private boolean defaultRecipe = false;
	
	/**
	 * Item strings are the stored form; decoded stacks live only in the transient caches below.
	 */
	private String resultSTR;
	private ArrayList<String> ingsSTR = new ArrayList<>();

	private RecipeType type;

	private Device.LiquidType recipeLiquid;
	private int liquidAmount;

	private String recipeID; // ID for unique recipe
	
	/**
	 * Represents a machine crafting recipe
	 * 
	 * @param craft       Result of crafting
	 * @param ingredients Ingredients
	 * @param type        type of crafting recipe
	 * @param recipeID    Unique recipe ID so it can be fetch and edited down the
	 *                    road. Ex. IdustrialMiner_BASIC
	 */
	public MTRecipe(ItemStack craft, ArrayList<ItemStack> ingredients, RecipeType type, boolean premiumRecipe, String recipeID) {
		super("Device Recipe Data", recipeID);
		setCraft(craft);
		setIngredients(ingredients);
		setType(type);
		this.premiumRecipe = premiumRecipe;
		// On this first assignment recipeID is still null, so setRecipeID leaves the map alone and
		// the put below registers the recipe.
		setRecipeID(recipeID);
		save();

		// Add to static recipes
		allRecipes.put(getRecipeID(), this);
	}

	public void setCraft(ItemStack craft) {
		resultSTR = TUItems.createStackString(craft);
		// Clearing the cache makes the next getResult decode the new string.
		cachedResult = null;
	}

	public void setIngredients(ArrayList<ItemStack> ingredients) {
		ingsSTR.clear();
		for (ItemStack stack : ingredients) {
			ingsSTR.add(TUItems.createStackString(stack));
		}
		// Both caches and the bucket flag are reset and then rebuilt right away; the rebuild also
		// re-reads any encoded liquid into recipeLiquid and liquidAmount.
		cacheIngs = null;
		cacheIngsLiquids = null;
		this.getIngredients();
		this.checkedBuckets = false;
		getBucketIngredientCount();
		save();
	}

	public void onCreate(boolean isFirstTime) {
		// Only non-first creations register here; first creation is registered by the constructor.
		if (!isFirstTime) {
			allRecipes.put(getRecipeID(), this);
		}
	}

	public boolean isPremiumRecipe() {
		return premiumRecipe;
	}

	public String getRecipeID() {
		return recipeID;
	}
	
	private transient ItemStack cachedResult;

	public ItemStack getResult() {
		if(cachedResult == null) {
			cachedResult = TUItems.createStackFromString(resultSTR);
		}
		
		// A clone is returned so callers cannot change the cached stack.
		return cachedResult.clone();
	}
	
	private transient ArrayList<ItemStack> cacheIngs;

	public ArrayList<ItemStack> getIngredients() {
		if(cacheIngs == null) {
			cacheIngs = new ArrayList<>();
			for(String ingSTR : ingsSTR) {
				cacheIngs.add(TUItems.createStackFromString(ingSTR));
			}
		}
		// The list is a fresh copy, but its stacks are the cached objects themselves.
		return new ArrayList<>(cacheIngs);
	}

	public RecipeType getType() {
		return type;
	}
	public void setType(RecipeType type) {
		this.type = type;
		save();
	}

	private transient int bucketCount = 0;
	private transient boolean checkedBuckets = false;
	public int getBucketIngredientCount() {
		if(checkedBuckets) {
			return bucketCount;
		}
		
		bucketCount = 0;
		for(ItemStack ing : getIngredientsRemoveLiquids()) {
			// Counts materials whose name contains BUCKET other than the empty bucket, e.g.
			// LAVA_BUCKET or an unnamed WATER_BUCKET, after liquid markers are removed.
			if(ing.getType().toString().contains("BUCKET") && !ing.getType().equals(Material.BUCKET)) {
				bucketCount++;
			}
		}
		checkedBuckets = true;
		
		return bucketCount;
	}
	
	private transient ArrayList<ItemStack> cacheIngsLiquids;
	public ArrayList<ItemStack> getIngredientsRemoveLiquids(){
		if(cacheIngsLiquids == null) {
			ArrayList<ItemStack> stacks = getIngredients();
			// Iterates a second copy so that removing from stacks does not disturb the loop.
			for (ItemStack stack : getIngredients()) {
				if (stack.getType().equals(Material.WATER_BUCKET)) {
					if (stack.getItemMeta().hasDisplayName()) {
						if (stack.getItemMeta().getDisplayName().contains("LIQUID:")) {
							// For "LIQUID:<type>:<amount>", the split puts the type at index 1 and
							// the amount at index 2.
							String[] parts = stack.getItemMeta().getDisplayName().split(":");
							this.setRecipeLiquid(Device.LiquidType.valueOf(parts[1]));
							this.setLiquidAmount(Integer.valueOf(parts[2]));
							stacks.remove(stack);
						}
					}
				}
			}
			cacheIngsLiquids = stacks;
		}
		// Returns the cached list itself rather than a copy.
		return cacheIngsLiquids;
	}
	
	public Device.LiquidType getRecipeLiquid() {
		return recipeLiquid;
	}

	public void setRecipeLiquid(Device.LiquidType recipeLiquid) {
		this.recipeLiquid = recipeLiquid;
	}

	public int getLiquidAmount() {
		return liquidAmount;
	}

	public void setLiquidAmount(int liquidAmount) {
		this.liquidAmount = liquidAmount;
	}

	public void setRecipeID(String recipeID) {
		// Moves the map entry from the old key to the new one, but only when an ID was already
		// set.
		if (getRecipeID() != null) {
			allRecipes.remove(getRecipeID());
			allRecipes.put(recipeID, this);
		}
		this.recipeID = recipeID;
	}

	/**
	 * Unregisters first, then marks the record deleted and saves it before removing it and
	 * deleting its file.
	 */
	public void removeRecipeData() {
		allRecipes.remove(getRecipeID());
		setDelete(true);
		save();
		remove();
		getFile().delete();
	}
	
	public void disableRecipe() {
		// Only drops the recipe from allRecipes; its stored data stays.
		allRecipes.remove(getRecipeID());
	}

	public boolean isDefaultRecipe() {
		return defaultRecipe;
	}

	public void setDefaultRecipe(boolean defaultRecipe) {
		this.defaultRecipe = defaultRecipe;
	}
	
	private transient String cachedTech;
	public String getRequiredTech() {
		if(cachedTech == null) {
			cachedTech = TechTree.getNeededTech(getResultsInternalName());
			// If the lookup misses, the listed IDs get fixed technologies; any other miss stays
			// null and is looked up again on the next call.
			if (cachedTech == null) {
				if (getRecipeID().equals("default_GUNPOWDER_ADVANCED")) {
					cachedTech = "Flint Powder";
				}
				if (getRecipeID().equals("default_SF-1") || getRecipeID().equals("default_SF-2") || getRecipeID().equals("default_SF-3")) {
					cachedTech = "Oil Technology";
				}
			}
		}
		return cachedTech;
	}
	
	public String permission;
	
	public String getResultsInternalName() {
		// Each replace acts on every match, so "default_Industrial_Miner_BASIC" becomes
		// "Industrial_Miner" and then "Industrial Miner".
		return getRecipeID().replace("default_", "").replace("_BASIC", "").replace("_CRUDE", "").replace("_ADVANCED", "").replace("_", " ");
	}
	
	public void updateCraftingIngredients() {
		// The list is a copy, but each stack passed on is the cached ingredient object.
		for(ItemStack stack : getIngredients()) {
			MineItems.isIndustrialItem(stack);
		}
	}

}
