/* Stand-in for the Bukkit API (no server can be had here): a player finishes eating or drinking an item. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {

	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	private ItemStack item;
	private final EquipmentSlot hand;

	public PlayerItemConsumeEvent(Player player, ItemStack item, EquipmentSlot hand) {
		super(player);
		this.item = item;
		this.hand = hand;
	}

	/**
	 * No setItem() or getHand() here, unlike Bukkit.
	 */
	public ItemStack getItem() {
		return item.clone();
	}
}
