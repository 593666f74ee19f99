/* Stand-in for the Bukkit API (no server can be had here): namespace:key identifiers. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
	private final String namespace;
	private final String key;

	public NamespacedKey(String namespace, String key) {
		// No character or length check is made on either part, unlike Bukkit, which throws
		// IllegalArgumentException for invalid ones.
		this.namespace = namespace;
		this.key = key;
	}

	public NamespacedKey(Plugin plugin, String key) {
		this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
	}

	public static NamespacedKey minecraft(String key) {
		return new NamespacedKey("minecraft", key);
	}

	public static NamespacedKey fromString(String string) {
		if(string == null || string.isEmpty()) return null;
		int i = string.indexOf(':');
		if(i < 0) return minecraft(string);
		return new NamespacedKey(i == 0 ? "minecraft" : string.substring(0, i), string.substring(i + 1));
	}

	public String getNamespace() {
		return namespace;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NamespacedKey && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
