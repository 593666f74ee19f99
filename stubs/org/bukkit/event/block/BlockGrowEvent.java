/* Stand-in for the Bukkit API (no server can be had here): a block grows (crops age). */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

public class BlockGrowEvent extends BlockEvent implements Cancellable {
	private final BlockState newState;
	private boolean cancelled;

	/**
	 * Bukkit's getNewState is missing here.
	 */
	public BlockGrowEvent(Block block, BlockState newState) {
		super(block);
		this.newState = newState;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}
}
