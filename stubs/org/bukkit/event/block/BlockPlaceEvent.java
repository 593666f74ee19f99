/* Stand-in for the Bukkit API (no server can be had here): a player placed a block (fired after it is set; cancelling puts the old one back). */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
	private final BlockState replacedState;
	private final Block placedAgainst;
	private final ItemStack itemInHand;
	private final Player player;
	private final EquipmentSlot hand;
	private boolean canBuild, cancelled;

	/**
	 * No getters for placedAgainst, hand or replaced state, and no setBuild, unlike Bukkit.
	 */
	public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player thePlayer, boolean canBuild,
			EquipmentSlot hand) {
		super(placedBlock);
		this.replacedState = replacedBlockState;
		this.placedAgainst = placedAgainst;
		this.itemInHand = itemInHand;
		this.player = thePlayer;
		this.canBuild = canBuild;
		this.hand = hand;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlockPlaced() {
		return getBlock();
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public boolean canBuild() {
		return canBuild;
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
