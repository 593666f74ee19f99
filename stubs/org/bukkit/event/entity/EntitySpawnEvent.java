/* Stand-in for the Bukkit API (no server can be had here): an entity is about to appear in a world. */
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntitySpawnEvent extends EntityEvent implements Cancellable {

	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	public EntitySpawnEvent(Entity entity) {
		super(entity);
	}

	public Location getLocation() {
		return entity.getLocation();
	}
}
