/* Stand-in for the Bukkit API (no server can be had here): a block that holds an inventory. */
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {

	Block getBlock();
}
