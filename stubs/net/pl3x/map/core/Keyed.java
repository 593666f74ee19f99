/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core;

public abstract class Keyed {
	private final String key;

	public Keyed(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
