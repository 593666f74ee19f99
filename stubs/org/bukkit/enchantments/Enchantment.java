/* Stand-in for the Bukkit API (no server can be had here): enchantments, keyed as minecraft:<name>. */
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {

	private static final Map<NamespacedKey, Enchantment> byKey = new HashMap<>();
	public static final Enchantment FORTUNE = new Enchantment("fortune", 3);

	private final NamespacedKey key;
	private final int maxLevel;

	private Enchantment(String name, int maxLevel) {
		this.key = NamespacedKey.minecraft(name);
		this.maxLevel = maxLevel;
		byKey.put(key, this);
	}

	public NamespacedKey getKey() {
		return key;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public static Enchantment getByKey(NamespacedKey key) {
		return byKey.get(key);
	}
}
