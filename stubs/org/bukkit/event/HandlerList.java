/* Stand-in for the Bukkit API (no server can be had here): an event's handler list; the handlers themselves are kept by the plugin manager. */
package org.bukkit.event;

public class HandlerList {
}
