/* Stand-in for the Bukkit API (no server can be had here): meta of an item that takes damage. */
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

	int getDamage();

	void setDamage(int damage);
}
