/* Stand-in for the Bukkit API (no server can be had here): what is hostile. */
package org.bukkit.entity;

public interface Enemy {
}
