/* Stand-in for the Bukkit API (no server can be had here): a metadata value owned by a plug-in. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

	int asInt();

	Plugin getOwningPlugin();
}
