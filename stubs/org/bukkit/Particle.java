/* Stand-in for the Bukkit API (no server can be had here): particle kinds (there is no client to show them). */
package org.bukkit;

public enum Particle {
	SMOKE, LARGE_SMOKE, CAMPFIRE_COSY_SMOKE, CAMPFIRE_SIGNAL_SMOKE, FLAME, SOUL_FIRE_FLAME, LAVA, DUST, DUST_COLOR_TRANSITION, CRIT, ENCHANTED_HIT, EXPLOSION,
	EXPLOSION_EMITTER, CLOUD, END_ROD, ELECTRIC_SPARK, HAPPY_VILLAGER, ANGRY_VILLAGER, HEART, BUBBLE, SPLASH, DRIPPING_WATER, FALLING_WATER, PORTAL, WITCH,
	ENCHANT, NOTE, ITEM, BLOCK, FIREWORK, SOUL, ASH, WHITE_ASH, SNOWFLAKE, GLOW, WAX_ON, WAX_OFF, SCRAPE, SONIC_BOOM, TOTEM_OF_UNDYING;

	public static class DustOptions {
		private final Color color;
		private final float size;

		public DustOptions(Color color, float size) {
			this.color = color;
			this.size = size;
		}

		public Color getColor() {
			return color;
		}

		public float getSize() {
			return size;
		}
	}
}
