/* Stand-in for the Bukkit API (no server can be had here): a block explodes (the list holds the blocks it destroys). */
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final List<Block> blocks;
	private float yield;
	private boolean cancelled;

	public BlockExplodeEvent(Block what, List<Block> blocks, float yield) {
		super(what);
		this.blocks = blocks;
		this.yield = yield;
	}

	public List<Block> blockList() {
		return blocks;
	}

	public float getYield() {
		return yield;
	}

	public void setYield(float yield) {
		this.yield = yield;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
