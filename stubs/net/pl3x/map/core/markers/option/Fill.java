/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.markers.option;

public class Fill {
	private final int color;

	public Fill(int color) {
		this.color = color;
	}
}
