/* Stand-in for the Bukkit API (no server can be had here): enchantments, keyed as minecraft:<name>. */
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public final class Enchantment {

	public static final Enchantment FORTUNE = new Enchantment("fortune");

	private final NamespacedKey key;

	private Enchantment(String name) {
		this.key = NamespacedKey.minecraft(name);
	}

	public NamespacedKey getKey() {
		return key;
	}
}
