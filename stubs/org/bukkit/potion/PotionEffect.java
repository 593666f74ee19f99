/* Stand-in for the Bukkit API (no server can be had here): a potion effect (duration in ticks, -1 = infinite). */
package org.bukkit.potion;

public class PotionEffect {

	public static final int INFINITE_DURATION = -1;
	private final PotionEffectType type;
	private final int duration;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this(type, duration, amplifier, false, true);
	}

	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
		this(type, duration, amplifier, ambient, true);
	}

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

	public boolean isInfinite() {
		return duration == INFINITE_DURATION;
	}
}
