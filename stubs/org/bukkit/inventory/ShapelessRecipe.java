/* Stand-in for the Bukkit API (no server can be had here): a shapeless crafting recipe. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe {

	private final NamespacedKey key;
	private final ItemStack result;
	private final List<RecipeChoice> ingredients = new ArrayList<>();

	public ShapelessRecipe(NamespacedKey key, ItemStack result) {
		this.key = key;
		this.result = result.clone();
	}

	public NamespacedKey getKey() {
		return key;
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	public ShapelessRecipe addIngredient(Material ingredient) {
		return addIngredient(1, ingredient);
	}

	public ShapelessRecipe addIngredient(int count, Material ingredient) {
		for(int i = 0; i < count; i++) ingredients.add(new RecipeChoice.MaterialChoice(ingredient));
		return this;
	}

	public List<ItemStack> getIngredientList() {
		List<ItemStack> list = new ArrayList<>();
		for(RecipeChoice choice : ingredients) list.add(choice.getItemStack());
		return list;
	}
}
