/* Stand-in for the Bukkit API (no server can be had here): persistent data keyed by NamespacedKey, values kept in their primitive form. */
package org.bukkit.persistence;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

	private TreeMap<String, Object> values = new TreeMap<>();

	public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
		values.put(key.toString(), type.toPrimitive(value));
	}

	public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
		Object value = values.get(key.toString());
		if(value == null) return null;
		if(!type.getPrimitiveType().isInstance(value)) throw new IllegalArgumentException(key + " holds a " + value.getClass().getSimpleName() + ", not a " + type.getPrimitiveType().getSimpleName());
		return type.fromPrimitive(type.getPrimitiveType().cast(value));
	}

	public boolean has(NamespacedKey key) {
		return values.containsKey(key.toString());
	}

	public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
		return type.getPrimitiveType().isInstance(values.get(key.toString()));
	}

	public Set<NamespacedKey> getKeys() {
		Set<NamespacedKey> keys = new LinkedHashSet<>();
		for(String key : values.keySet()) keys.add(NamespacedKey.fromString(key));
		return keys;
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	/** Stand-in: a copy (item meta is handed out as copies). */
	public PersistentDataContainer copy() {
		PersistentDataContainer copy = new PersistentDataContainer();
		copy.values = new TreeMap<>(values);
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PersistentDataContainer && values.equals(((PersistentDataContainer) obj).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
