/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.markers.marker;

import net.pl3x.map.core.markers.Point;

public class Rectangle extends Marker {
	private final Point point1, point2;

	public Rectangle(String key, double x1, double z1, double x2, double z2) {
		super(key);
		point1 = new Point((int) x1, (int) z1);
		point2 = new Point((int) x2, (int) z2);
	}

	public Point getPoint1() {
		return point1;
	}

	public Point getPoint2() {
		return point2;
	}
}
