/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.markers.layer;

import java.util.function.Supplier;

import net.pl3x.map.core.Keyed;

public abstract class Layer extends Keyed {
	private final Supplier<String> labelSupplier;
	private boolean defaultHidden;
	private boolean liveUpdate;
	private int priority;

	public Layer(String key, Supplier<String> labelSupplier) {
		super(key);
		this.labelSupplier = labelSupplier;
	}

	public String getLabel() {
		return labelSupplier.get();
	}

	public void setDefaultHidden(boolean defaultHidden) {
		this.defaultHidden = defaultHidden;
	}

	public void setLiveUpdate(boolean liveUpdate) {
		this.liveUpdate = liveUpdate;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
