/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.markers.marker;

import net.pl3x.map.core.markers.Point;

public class Circle extends Marker {
	private Point center;
	private double radius;

	public Circle(String key, double x, double z, double radius) {
		super(key);
		this.center = new Point((int) x, (int) z);
		this.radius = radius;
	}

	public Circle setCenter(Point center) {
		this.center = center;
		return this;
	}

	public double getRadius() {
		return radius;
	}

	public Circle setRadius(double radius) {
		this.radius = radius;
		return this;
	}
}
