/* Stand-in for the Bukkit API (no server can be had here): what may fill a recipe slot. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {

	ItemStack getItemStack();

	boolean test(ItemStack stack);

	class MaterialChoice implements RecipeChoice {

		private final List<Material> choices;

		public MaterialChoice(Material... choices) {
			this(Arrays.asList(choices));
		}

		/**
		 * Bukkit rejects an empty list; this stub accepts it, and getItemStack then fails on it.
		 */
		public MaterialChoice(List<Material> choices) {
			this.choices = new ArrayList<>(choices);
		}

		public List<Material> getChoices() {
			return new ArrayList<>(choices);
		}

		@Override
		public ItemStack getItemStack() {
			return new ItemStack(choices.get(0));
		}

		@Override
		public boolean test(ItemStack stack) {
			return stack != null && choices.contains(stack.getType());
		}
	}
}
