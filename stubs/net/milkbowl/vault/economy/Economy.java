/* Stand-in for the Vault API (economy), which cannot be had here: balances kept in memory per player. */
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Economy {
	private final HashMap<UUID, Double> balances = new HashMap<UUID, Double>();

	public double getBalance(OfflinePlayer player) {
		return balances.getOrDefault(player.getUniqueId(), 0.0);
	}

	public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
		balances.put(player.getUniqueId(), getBalance(player) + amount);
		return new EconomyResponse();
	}

	public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
		if(getBalance(player) < amount) {
			return new EconomyResponse();
		}
		balances.put(player.getUniqueId(), getBalance(player) - amount);
		return new EconomyResponse();
	}
}
