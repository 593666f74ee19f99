/* Stand-in for the Bukkit API (no server can be had here): a shaped crafting recipe. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {

	private final NamespacedKey key;
	private final ItemStack result;
	private String[] rows = new String[0];
	private final Map<Character, RecipeChoice> choices = new LinkedHashMap<>();

	public ShapedRecipe(NamespacedKey key, ItemStack result) {
		this.key = key;
		this.result = result.clone();
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	/**
	 * Unlike Bukkit, no checks: Bukkit rejects shapes beyond three rows or columns and ingredients
	 * whose symbol is not in the shape.
	 */
	public ShapedRecipe shape(String... shape) {
		rows = shape.clone();
		return this;
	}

	public String[] getShape() {
		return rows.clone();
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		return setIngredient(key, new RecipeChoice.MaterialChoice(ingredient));
	}

	public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
		choices.put(key, ingredient);
		return this;
	}

	public Map<Character, ItemStack> getIngredientMap() {
		Map<Character, ItemStack> map = new HashMap<>();
		for(Map.Entry<Character, RecipeChoice> entry : choices.entrySet()) map.put(entry.getKey(), entry.getValue().getItemStack());
		return map;
	}

	public Map<Character, RecipeChoice> getChoiceMap() {
		return new HashMap<>(choices);
	}
}
