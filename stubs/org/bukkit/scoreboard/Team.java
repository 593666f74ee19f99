/* Stand-in for the Bukkit API (no server can be had here): a scoreboard team (an entry is in one team of a scoreboard at most). */
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {

	private final Scoreboard scoreboard;
	private final String name;
	private final Set<String> entries = new LinkedHashSet<>();
	private ChatColor color = ChatColor.RESET;

	Team(Scoreboard scoreboard, String name) {
		this.scoreboard = scoreboard;
		this.name = name;
	}

	/**
	 * No check here; Bukkit rejects a format code.
	 */
	public void setColor(ChatColor color) {
		this.color = color;
	}

	public void addEntry(String entry) {
		for(Team team : scoreboard.teams.values()) team.entries.remove(entry);
		entries.add(entry);
	}

	public boolean removeEntry(String entry) {
		return entries.remove(entry);
	}
}
