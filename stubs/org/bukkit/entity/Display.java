/* Stand-in for the Bukkit API (no server can be had here): a display entity with its transformation and rendering settings. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Display extends Entity {

	private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
	private Billboard billboard = Billboard.FIXED;
	private Brightness brightness;
	private float viewRange = 1;
	private int teleportDuration;

	public Display(EntityType type, Location location) {
		super(type, location);
	}

	public Transformation getTransformation() {
		return copy(transformation);
	}

	public void setTransformation(Transformation transformation) {
		this.transformation = copy(transformation);
	}

	private static Transformation copy(Transformation t) {
		return new Transformation(new Vector3f(t.getTranslation()), new Quaternionf(t.getLeftRotation()), new Vector3f(t.getScale()), new Quaternionf(t.getRightRotation()));
	}

	public void setBillboard(Billboard billboard) {
		this.billboard = billboard;
	}

	public void setBrightness(Brightness brightness) {
		this.brightness = brightness;
	}

	public void setViewRange(float range) {
		this.viewRange = range;
	}

	public void setTeleportDuration(int duration) {
		this.teleportDuration = duration;
	}

	/**
	 * Only FIXED exists here, while Bukkit also has VERTICAL, HORIZONTAL and CENTER.
	 */
	public enum Billboard {
		FIXED
	}

	public static class Brightness {

		private final int blockLight, skyLight;

		/**
		 * No range check here, while Bukkit throws IllegalArgumentException for a light level
		 * outside 0 to 15.
		 */
		public Brightness(int blockLight, int skyLight) {
			this.blockLight = blockLight;
			this.skyLight = skyLight;
		}
	}
}
