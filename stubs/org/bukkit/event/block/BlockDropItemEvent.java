/* Stand-in for the Bukkit API (no server can be had here): the items a broken block dropped (cancelling removes them). */
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockDropItemEvent extends BlockEvent implements Cancellable {
	private final BlockState blockState;
	private final List<Item> items;
	private boolean cancelled;

	/**
	 * player is ignored; there is no getPlayer here, unlike Bukkit.
	 */
	public BlockDropItemEvent(Block block, BlockState blockState, Player player, List<Item> items) {
		super(block);
		this.blockState = blockState;
		this.items = items;
	}

	public BlockState getBlockState() {
		return blockState;
	}

	public List<Item> getItems() {
		return items;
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
