/* Stand-in for the WorldGuard API, which cannot be had here: cuboid regions per world kept in memory. */
package com.sk89q.worldguard.domains;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class DefaultDomain {
	private final Set<UUID> players = new LinkedHashSet<UUID>();

	public void addPlayer(UUID uuid) {
		players.add(uuid);
	}

	public Set<UUID> getUniqueIds() {
		return players;
	}
}
