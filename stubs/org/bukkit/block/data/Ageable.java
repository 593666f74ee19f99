/* Stand-in for the Bukkit API (no server can be had here): block data with an age (crops). */
package org.bukkit.block.data;

public interface Ageable extends BlockData {
	int getAge();

	void setAge(int age);

	int getMaximumAge();
}
