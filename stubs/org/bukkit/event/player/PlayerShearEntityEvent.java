/* Stand-in for the Bukkit API (no server can be had here): a player shears an entity. */
package org.bukkit.event.player;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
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
	private List<ItemStack> drops;

	/**
	 * No getItem() or getHand() here, unlike Bukkit.
	 */
	public PlayerShearEntityEvent(Player who, Entity what, List<ItemStack> drops) {
		super(who);
		this.what = what;
		this.drops = drops;
	}

	public Entity getEntity() {
		return what;
	}

	/** What the shearing drops. */
	public List<ItemStack> getDrops() {
		return drops;
	}

	public void setDrops(List<ItemStack> drops) {
		this.drops = drops;
	}
}
