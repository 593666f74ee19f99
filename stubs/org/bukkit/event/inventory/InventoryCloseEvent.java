/* Stand-in for the Bukkit API (no server can be had here): a player closed an inventory. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

	public InventoryCloseEvent(InventoryView transaction) {
		super(transaction);
	}

	public HumanEntity getPlayer() {
		return transaction.getPlayer();
	}
}
