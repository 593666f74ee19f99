/* Stand-in for the Bukkit API (no server can be had here): what carries a persistent data container. */
package org.bukkit.persistence;

public interface PersistentDataHolder {

	PersistentDataContainer getPersistentDataContainer();
}
