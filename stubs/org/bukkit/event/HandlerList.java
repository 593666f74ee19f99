/* Stand-in for the Bukkit API (no server can be had here): an event's handler list; the handlers themselves are kept by the plugin manager. */
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HandlerList {
	public static void unregisterAll(Listener listener) {
		Bukkit.getPluginManager().unregister(listener, null);
	}

	public static void unregisterAll(Plugin plugin) {
		Bukkit.getPluginManager().unregister(null, plugin);
	}

	public void unregister(Listener listener) {
		unregisterAll(listener);
	}
}
