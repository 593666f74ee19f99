/* Stand-in for the Bukkit API (no server can be had here): the meta of an item stack (StandInItemMeta does the work). */
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {

	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	boolean hasItemName();

	String getItemName();

	void setItemName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	void setCustomModelData(Integer data);

	void setItemModel(NamespacedKey key);

	boolean hasEnchant(Enchantment enchantment);

	int getEnchantLevel(Enchantment enchantment);

	boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
