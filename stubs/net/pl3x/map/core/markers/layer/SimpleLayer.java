/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.markers.layer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.pl3x.map.core.markers.marker.Marker;

public class SimpleLayer extends Layer {
	private final Map<String, Marker> markers = new LinkedHashMap<String, Marker>();

	public SimpleLayer(String key, Supplier<String> labelSupplier) {
		super(key, labelSupplier);
	}

	public Map<String, Marker> registeredMarkers() {
		return markers;
	}

	public SimpleLayer addMarker(Marker marker) {
		markers.put(marker.getKey(), marker);
		return this;
	}

	public Marker removeMarker(String key) {
		return markers.remove(key);
	}
}
