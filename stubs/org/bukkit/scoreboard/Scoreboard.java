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
		if(teams.containsKey(name)) throw new IllegalArgumentException("There is a team " + name + " already");
		Team team = new Team(this, name);
		teams.put(name, team);
		return team;
	}

}
