/* Stand-in for the Bukkit/Paper API (no server can be had here): the meta of a head (StandInItemMeta does the work). */
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

	void setPlayerProfile(PlayerProfile profile);
}
