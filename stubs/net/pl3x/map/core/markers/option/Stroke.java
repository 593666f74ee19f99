/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.markers.option;

public class Stroke {
	private final int weight;
	private final int color;

	public Stroke(int weight, int color) {
		this.weight = weight;
		this.color = color;
	}
}
