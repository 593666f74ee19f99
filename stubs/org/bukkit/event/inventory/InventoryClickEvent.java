/* Stand-in for the Bukkit API (no server can be had here): a player clicks a slot of the open view. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {

	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	private final int rawSlot, whichSlot;
	private final ClickType click;

	/** Stand-in: the click as the host's client makes it (-999 = outside the window). */
	public InventoryClickEvent(InventoryView view, int slot, ClickType click) {
		super(view);
		this.rawSlot = slot;
		this.whichSlot = slot < 0 ? slot : view.convertSlot(slot);
		this.click = click;
	}

	/**
	 * No getClick(), getAction() or getCurrentItem() here, unlike Bukkit.
	 */
	public HumanEntity getWhoClicked() {
		return transaction.getPlayer();
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public int getSlot() {
		return whichSlot;
	}

	public boolean isLeftClick() {
		return click.isLeftClick();
	}

	public boolean isRightClick() {
		return click.isRightClick();
	}

	public boolean isShiftClick() {
		return click.isShiftClick();
	}
}
