/* Stand-in for the Bukkit API (no server can be had here): kinds of potion effect. */
package org.bukkit.potion;

public final class PotionEffectType {

	public static final PotionEffectType NAUSEA = new PotionEffectType();
	public static final PotionEffectType HUNGER = new PotionEffectType();

	private PotionEffectType() {
	}
}
