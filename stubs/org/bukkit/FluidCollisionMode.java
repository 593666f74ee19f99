/* Stand-in for the Bukkit API (no server can be had here): how ray traces treat fluids. */
package org.bukkit;

public enum FluidCollisionMode {
	NEVER, SOURCE_ONLY, ALWAYS
}
