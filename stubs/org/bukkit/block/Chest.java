/* Stand-in for the Bukkit API (no server can be had here): a chest; its lid opens while someone looks in, and it
 * joins the chest beside it (same facing, placed against its side) into a double chest. */
package org.bukkit.block;

import org.bukkit.block.data.Directional;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class Chest extends Container implements Lidded {
	private BlockFace partnerSide;

	public Chest(Block block) {
		super(block, InventoryType.CHEST);
	}

	/** Stand-in: joins this chest with a lone chest of its kind and facing at its clockwise, else its counter-clockwise side. */
	public void connect() {
		BlockFace facing = ((Directional) getBlockData()).getFacing();
		BlockFace[] turns = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};
		int i = facing.ordinal();
		for(BlockFace side : new BlockFace[] {turns[(i + 1) % 4], turns[(i + 3) % 4]}) {
			BlockState s = block.getRelative(side).getState();
			if(s instanceof Chest && s.getType() == getType() && ((Directional) s.getBlockData()).getFacing() == facing && ((Chest) s).partner() == null) {
				partnerSide = side;
				((Chest) s).partnerSide = side.getOppositeFace();
				return;
			}
		}
	}

	private Chest partner() {
		if(partnerSide == null) return null;
		BlockState s = block.getRelative(partnerSide).getState();
		return s instanceof Chest && ((Chest) s).partnerSide == partnerSide.getOppositeFace() ? (Chest) s : null;
	}

	/** The double chest's inventory when joined (left = the half whose partner is clockwise of its facing). */
	@Override
	public Inventory getInventory() {
		Chest other = partner();
		if(other == null) return getBlockInventory();
		BlockFace facing = ((Directional) getBlockData()).getFacing();
		boolean left = partnerSide.ordinal() == (facing.ordinal() + 1) % 4;
		return new DoubleChest(left ? this : other, left ? other : this).getInventory();
	}

	public Inventory getBlockInventory() {
		return super.getInventory();
	}
}
