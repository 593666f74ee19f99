/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.markers.marker;

import net.pl3x.map.core.Keyed;
import net.pl3x.map.core.markers.option.Options;

public abstract class Marker extends Keyed {
	private Options options;

	public Marker(String key) {
		super(key);
	}

	public Options getOptions() {
		return options;
	}

	public Marker setOptions(Options options) {
		this.options = options;
		return this;
	}
}
