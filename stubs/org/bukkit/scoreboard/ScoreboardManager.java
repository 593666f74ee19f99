/* Stand-in for the Bukkit API (no server can be had here): the server's scoreboards. */
package org.bukkit.scoreboard;

public class ScoreboardManager {

	private final Scoreboard main = new Scoreboard();

	public Scoreboard getMainScoreboard() {
		return main;
	}
}
