/* Stand-in for the Bukkit API (no server can be had here): a smelting recipe. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class FurnaceRecipe implements Recipe {

	private final NamespacedKey key;
	private final ItemStack result;
	private final RecipeChoice input;

	/**
	 * Experience and cooking time are dropped here; Bukkit's FurnaceRecipe keeps both and returns
	 * them.
	 */
	public FurnaceRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
		this.key = key;
		this.result = result.clone();
		this.input = new RecipeChoice.MaterialChoice(source);
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	public RecipeChoice getInputChoice() {
		return input;
	}
}
