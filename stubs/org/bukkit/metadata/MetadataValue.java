/* Stand-in for the Bukkit API (no server can be had here): a metadata value owned by a plug-in. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
	Object value();

	int asInt();

	double asDouble();

	boolean asBoolean();

	String asString();

	Plugin getOwningPlugin();
}
