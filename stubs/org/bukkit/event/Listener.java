/* Stand-in for the Bukkit API (no server can be had here): a marker for classes with event handlers. */
package org.bukkit.event;

public interface Listener {
}
