/* Stand-in for the Bukkit API (no server can be had here): a scoreboard and its teams. */
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {

	final Map<String, Team> teams = new LinkedHashMap<>();

	public Team getTeam(String name) {
		return teams.get(name);
	}

	public Team registerNewTeam(String name) {
		if(teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
		Team team = new Team(this, name);
		teams.put(name, team);
		return team;
	}

	/** The team an entry (player name, entity UUID text) belongs to, or null. */
	public Team getEntryTeam(String entry) {
		for(Team team : teams.values()) {
			if(team.hasEntry(entry)) return team;
		}
		return null;
	}
}
