/* Stand-in for the Bukkit API (no server can be had here): a player closed an inventory. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	public InventoryCloseEvent(InventoryView transaction) {
		super(transaction);
	}

	public HumanEntity getPlayer() {
		return transaction.getPlayer();
	}
}
