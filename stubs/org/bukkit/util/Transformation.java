/* Stand-in for the Bukkit API (no server can be had here): a display entity's transformation (joml vectors and rotations, as the real one). */
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
	private final Vector3f translation, scale;
	private final Quaternionf leftRotation, rightRotation;

	public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
		this.translation = new Vector3f(translation);
		this.leftRotation = new Quaternionf(leftRotation);
		this.scale = new Vector3f(scale);
		this.rightRotation = new Quaternionf(rightRotation);
	}

	public Vector3f getTranslation() {
		return translation;
	}

	public Quaternionf getLeftRotation() {
		return leftRotation;
	}

	public Vector3f getScale() {
		return scale;
	}

	public Quaternionf getRightRotation() {
		return rightRotation;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Transformation)) return false;
		Transformation t = (Transformation) o;
		return translation.equals(t.translation) && leftRotation.equals(t.leftRotation) && scale.equals(t.scale) && rightRotation.equals(t.rightRotation);
	}

	@Override
	public int hashCode() {
		// Only translation and scale feed the hash, unlike Bukkit, which mixes in both rotations
		// as well; equal transformations still hash equal here.
		return translation.hashCode() * 31 + scale.hashCode();
	}
}
