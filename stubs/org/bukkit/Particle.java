/* Stand-in for the Bukkit API (no server can be had here): particle kinds (there is no client to show them). */
package org.bukkit;

public enum Particle {
	SMOKE, LARGE_SMOKE, CAMPFIRE_COSY_SMOKE, FLAME, LAVA, DUST, CRIT, EXPLOSION,
	CLOUD, END_ROD, FALLING_WATER,
	NOTE, ITEM, BLOCK, TOTEM_OF_UNDYING;

	public static class DustOptions {
		private final Color color;
		private final float size;

		public DustOptions(Color color, float size) {
			this.color = color;
			this.size = size;
		}

	}
}
