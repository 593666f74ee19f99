/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.world;

import net.pl3x.map.core.Keyed;
import net.pl3x.map.core.markers.layer.Layer;
import net.pl3x.map.core.registry.Registry;

public class World extends Keyed {
	private final Registry<Layer> layerRegistry = new Registry<Layer>();

	public World(String name) {
		super(name);
	}

	public Registry<Layer> getLayerRegistry() {
		return layerRegistry;
	}
}
