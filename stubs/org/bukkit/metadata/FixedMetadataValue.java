/* Stand-in for the Bukkit API (no server can be had here): a fixed metadata value. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
	private final Plugin owner;
	private final Object value;

	public FixedMetadataValue(Plugin owner, Object value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public int asInt() {
		// A non-numeric string throws here; Bukkit returns 0.
		return value instanceof Number ? ((Number) value).intValue() : value instanceof String ? Integer.parseInt((String) value) : 0;
	}

	@Override
	public Plugin getOwningPlugin() {
		return owner;
	}
}
