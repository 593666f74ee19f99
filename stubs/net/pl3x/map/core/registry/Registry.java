/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.registry;

import java.util.Collection;
import java.util.LinkedHashMap;

import net.pl3x.map.core.Keyed;

public class Registry<T extends Keyed> {
	protected final LinkedHashMap<String, T> entries = new LinkedHashMap<String, T>();

	public T register(T value) {
		entries.put(value.getKey(), value);
		return value;
	}

	public T unregister(String key) {
		return entries.remove(key);
	}

	public T get(String key) {
		return entries.get(key);
	}

	public Collection<T> values() {
		return entries.values();
	}
}
