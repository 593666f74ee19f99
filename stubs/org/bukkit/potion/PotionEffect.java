/* Stand-in for the Bukkit API (no server can be had here): a potion effect (duration in ticks, -1 = infinite). */
package org.bukkit.potion;

public class PotionEffect {

	private final PotionEffectType type;
	private final int duration;

	/**
	 * Amplifier, ambient and particles are dropped here; Bukkit keeps them.
	 */
	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
		this.type = type;
		this.duration = duration;
	}

	public PotionEffectType getType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}
}
