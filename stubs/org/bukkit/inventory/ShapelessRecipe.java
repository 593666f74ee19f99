/* Stand-in for the Bukkit API (no server can be had here): a shapeless crafting recipe. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe {

	private final NamespacedKey key;
	private final ItemStack result;
	private final List<RecipeChoice> ingredients = new ArrayList<>();

	public ShapelessRecipe(NamespacedKey key, ItemStack result) {
		this.key = key;
		this.result = result.clone();
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	public List<ItemStack> getIngredientList() {
		List<ItemStack> list = new ArrayList<>();
		for(RecipeChoice choice : ingredients) list.add(choice.getItemStack());
		return list;
	}
}
