/* Stand-in for the Bukkit API (no server can be had here): what can shoot a projectile. */
package org.bukkit.projectiles;

public interface ProjectileSource {
}
