/* Stand-in for the Bukkit API (no server can be had here): persistent data keyed by NamespacedKey, values kept in their primitive form. */
package org.bukkit.persistence;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;

/**
 * Bukkit's PersistentDataContainer is an interface with remove, isEmpty and more; this stub is a
 * class keeping only set, get, has and getKeys.
 */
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

	/** Stand-in for the server's item encoding: the values in key order, each with the letter of its primitive type. */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(values.size());
		for(Map.Entry<String, Object> entry : values.entrySet()) {
			out.writeUTF(entry.getKey());
			Object value = entry.getValue();
			out.writeChar(value instanceof String ? 'S' : value instanceof Integer ? 'I' : value instanceof Long ? 'L' : value instanceof Double ? 'D' : 'B');
			out.writeUTF(value.toString());
		}
	}

	public static PersistentDataContainer read(DataInputStream in) throws IOException {
		PersistentDataContainer pdc = new PersistentDataContainer();
		int size = in.readInt();
		for(int i = 0; i < size; i++) {
			String key = in.readUTF();
			char type = in.readChar();
			String value = in.readUTF();
			pdc.values.put(key, type == 'S' ? value : type == 'I' ? Integer.valueOf(value) : type == 'L' ? Long.valueOf(value)
					: type == 'D' ? (Object) Double.valueOf(value) : Byte.valueOf(value));
		}
		return pdc;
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
