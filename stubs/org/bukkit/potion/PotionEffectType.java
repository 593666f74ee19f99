/* Stand-in for the Bukkit API (no server can be had here): kinds of potion effect. */
package org.bukkit.potion;

public final class PotionEffectType {

	public static final PotionEffectType NAUSEA = new PotionEffectType("nausea");
	public static final PotionEffectType HUNGER = new PotionEffectType("hunger");

	private final String name;

	private PotionEffectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name.toUpperCase();
	}

	@Override
	public String toString() {
		return "PotionEffectType[" + name + "]";
	}
}
