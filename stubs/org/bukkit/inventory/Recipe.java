/* Stand-in for the Bukkit API (no server can be had here): a crafting recipe. */
package org.bukkit.inventory;

public interface Recipe {

	ItemStack getResult();
}
