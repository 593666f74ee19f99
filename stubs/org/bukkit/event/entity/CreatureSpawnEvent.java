/* Stand-in for the Bukkit API (no server can be had here): a living entity is about to appear (handled through EntitySpawnEvent's handler list, as the server). */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntitySpawnEvent {

	/**
	 * No spawn reason or getSpawnReason, unlike Bukkit.
	 */
	public CreatureSpawnEvent(LivingEntity entity) {
		super(entity);
	}

	@Override
	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}
}
