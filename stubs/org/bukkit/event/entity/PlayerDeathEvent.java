/* Stand-in for the Bukkit API (no server can be had here): a player died (handled through EntityDeathEvent's handler list, as the server). */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {

	/**
	 * deathMessage is dropped here, unlike Bukkit.
	 */
	public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
		super(player, drops, droppedExp);
	}

	@Override
	public Player getEntity() {
		return (Player) entity;
	}
}
