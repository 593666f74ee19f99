/* Stand-in for the Bukkit API (no server can be had here): two animals breed a child. */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityBreedEvent extends EntityEvent implements Cancellable {

	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	private final LivingEntity mother, father;

	/**
	 * Breeder, item and experience are dropped; the Bukkit event keeps them with getters.
	 */
	public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder, ItemStack bredWith, int experience) {
		super(child);
		this.mother = mother;
		this.father = father;
	}

	@Override
	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}

	public LivingEntity getMother() {
		return mother;
	}

	public LivingEntity getFather() {
		return father;
	}
}
