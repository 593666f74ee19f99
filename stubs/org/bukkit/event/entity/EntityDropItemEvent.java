/* Stand-in for the Bukkit API (no server can be had here): an entity drops an item by itself (a chicken laying an egg). */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class EntityDropItemEvent extends EntityEvent implements Cancellable {

	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	private final Item drop;

	public EntityDropItemEvent(Entity entity, Item drop) {
		super(entity);
		this.drop = drop;
	}

	public Item getItemDrop() {
		return drop;
	}
}
