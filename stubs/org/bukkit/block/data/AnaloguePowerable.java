/* Stand-in for the Bukkit API (no server can be had here): block data with a redstone power level. */
package org.bukkit.block.data;

public interface AnaloguePowerable extends BlockData {
	/**
	 * Bukkit also has getMaximumPower().
	 */
	int getPower();

	void setPower(int power);
}
