/* Stand-in for the Bukkit API (no server can be had here): a boss bar shown to some players. */
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {
	private String title;
	private BarColor color;
	private BarStyle style;
	private double progress = 1;
	private boolean visible = true;
	private final List<Player> players = new ArrayList<>();

	public BossBar(String title, BarColor color, BarStyle style) {
		this.title = title;
		this.color = color;
		this.style = style;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setColor(BarColor color) {
		this.color = color;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		if(progress < 0 || progress > 1) throw new IllegalArgumentException("Progress " + progress + " is outside 0..1");
		this.progress = progress;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The player is only recorded in the list, while in Bukkit the bar also appears on their
	 * screen.
	 */
	public void addPlayer(Player player) {
		if(!players.contains(player)) players.add(player);
	}

	public void removeAll() {
		players.clear();
	}

	public List<Player> getPlayers() {
		return new ArrayList<>(players);
	}
}
