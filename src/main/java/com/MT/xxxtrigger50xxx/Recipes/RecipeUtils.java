package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public class RecipeUtils {

	/**
	 * Registers the built-in recipe "default_<Name_With_Underscores>_<TYPE>" for the result. A
	 * recipe of that ID read back from disk is kept as it is.
	 */
	public static void addDefaultRecipe(ItemStack result, ArrayList<ItemStack> ingredients, MTRecipe.RecipeType type, boolean premium) {
		String name = MineItems.getMTItemKey(result);
		if(name == null) name = result.getType().name();
		// Example: an IRON_INGOT with no item key and type RECYCLER gives
		// "default_IRON_INGOT_RECYCLER".
		String recipeID = "default_" + name.replace(" ", "_") + "_" + type;
		// A recipe already loaded under this ID, possibly edited, is left alone.
		if(MTRecipe.allRecipes.containsKey(recipeID)) return;
		new MTRecipe(result, ingredients, type, premium, recipeID).setDefaultRecipe(true);
	}

	/**
	 * The first recycler recipe that makes this item, or null.
	 */
	public static MTRecipe getFirstRecyclerRecipe(ItemStack stack) {
		for(MTRecipe recipe : MTRecipe.allRecipes.values()) {
			if(recipe.getType() == MTRecipe.RecipeType.RECYCLER && recipe.getResult().isSimilar(stack)) return recipe;
		}
		return null;
	}

	/**
	 * The first recipe of any kind that makes this item, or null.
	 */
	public static MTRecipe getFirstRecipe(ItemStack stack) {
		for(MTRecipe recipe : MTRecipe.allRecipes.values()) {
			if(recipe.getResult().isSimilar(stack)) return recipe;
		}
		return null;
	}

	/**
	 * Whether the server has a crafting recipe for this material that can be taken apart.
	 */
	public static boolean hasRecycleRecipe(Material material) {
		return getCraftingRecipe(material) != null;
	}

	/**
	 * The ingredients of the first crafting recipe for this material, similar items added up into
	 * one stack each. Null when there is none.
	 */
	public static List<ItemStack> getRecycleIngredients(Material material) {
		Recipe recipe = getCraftingRecipe(material);
		if(recipe == null) return null;
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		if(recipe instanceof ShapedRecipe) {
			ShapedRecipe shaped = (ShapedRecipe) recipe;
			// Walking the shape counts each slot, so a letter used three times gives three items.
			// Slots with no ingredient are skipped.
			for(String row : shaped.getShape()) {
				for(char c : row.toCharArray()) {
					ItemStack ing = shaped.getIngredientMap().get(c);
					if(ing != null) ings.add(ing);
				}
			}
		}else {
			// getCraftingRecipe returns only shaped or shapeless recipes, so this cast holds.
			ings.addAll(((ShapelessRecipe) recipe).getIngredientList());
		}
		ArrayList<ItemStack> totaled = new ArrayList<ItemStack>();
		for(ItemStack ing : ings) {
			ItemStack same = null;
			for(ItemStack stack : totaled) {
				if(stack.isSimilar(ing)) same = stack;
			}
			if(same != null) {
				same.setAmount(same.getAmount() + ing.getAmount());
			}else {
				// Totals go on copies, so the server's recipe stacks keep their amounts.
				totaled.add(ing.clone());
			}
		}
		return totaled;
	}

	private static Recipe getCraftingRecipe(Material material) {
		for(Recipe recipe : Bukkit.getRecipesFor(new ItemStack(material))) {
			// Furnace and other kinds of recipes cannot be taken apart this way and are passed
			// over.
			if(recipe instanceof ShapedRecipe || recipe instanceof ShapelessRecipe) return recipe;
		}
		return null;
	}
}
