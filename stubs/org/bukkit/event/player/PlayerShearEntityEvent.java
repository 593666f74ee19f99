/* Stand-in for the Bukkit API (no server can be had here): a player shears an entity. */
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerShearEntityEvent extends PlayerEvent implements Cancellable {

	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	private final Entity what;
	private final ItemStack item;
	private final EquipmentSlot hand;

	public PlayerShearEntityEvent(Player who, Entity what, ItemStack item, EquipmentSlot hand) {
		super(who);
		this.what = what;
		this.item = item;
		this.hand = hand;
	}

	public Entity getEntity() {
		return what;
	}

	/** The item used to shear (the held stack's mirror, as the server's). */
	public ItemStack getItem() {
		return item;
	}
}
