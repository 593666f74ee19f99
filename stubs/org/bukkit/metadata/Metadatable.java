/* Stand-in for the Bukkit API (no server can be had here): objects that carry plug-in metadata. */
package org.bukkit.metadata;

import java.util.List;

public interface Metadatable {
	void setMetadata(String key, MetadataValue value);

	List<MetadataValue> getMetadata(String key);

	boolean hasMetadata(String key);
}
