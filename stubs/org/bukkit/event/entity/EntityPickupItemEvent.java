/* Stand-in for the Bukkit API (no server can be had here): a living entity is about to pick up a dropped item. */
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {

	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	private final Item item;

	/**
	 * remaining is ignored here; Bukkit returns it from getRemaining().
	 */
	public EntityPickupItemEvent(LivingEntity entity, Item item, int remaining) {
		super(entity);
		this.item = item;
	}

	@Override
	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}

	public Item getItem() {
		return item;
	}
}
