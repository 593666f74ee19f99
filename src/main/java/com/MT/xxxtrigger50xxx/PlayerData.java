package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Saveable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class PlayerData extends Saveable {

	/*
	 * What the plug-in keeps for a player: researched technologies and the players they share
	 * their devices with. Saved under "Player Data", one file per player.
	 */

	private static final long serialVersionUID = 3316514806434186223L;

	private static HashMap<String, PlayerData> players = new HashMap<String, PlayerData>();

	private String uuid;
	private HashSet<String> techs = new HashSet<String>();
	private HashSet<UUID> sharedWith = new HashSet<UUID>();

	/**
	 * Not saved; the first showRadBar after a load makes it again.
	 */
	private transient BossBar radBar;

	private PlayerData(String uuid) {
		super("Player Data", uuid);
		this.uuid = uuid;
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		// Registers this record so getPlayerData finds it.
		players.put(uuid, this);
	}

	/**
	 * The record of that player, made the first time it is asked for. Null for a null uuid.
	 */
	public static PlayerData getPlayerData(String uuid) {
		if(uuid == null) return null;
		return players.computeIfAbsent(uuid, PlayerData::new);
	}

	/**
	 * Whether this player shares their devices with that player.
	 */
	public boolean isShared(UUID other) {
		return sharedWith.contains(other);
	}

	public boolean hasTech(String tech) {
		return techs.contains(tech);
	}

	/**
	 * Takes every radiation bar off the screen as the plug-in stops; the next start makes new ones.
	 */
	public static void hideRadBars() {
		for(PlayerData data : players.values()) {
			if(data.radBar != null) data.radBar.removeAll();
		}
	}

	/**
	 * The radiation bar: the player's rads as a fraction of the most they can hold, the change of
	 * the last second and their flat protection. Hidden once the rads are nearly gone.
	 */
	public void showRadBar(Player player, double fraction, double change, double protection) {
		if(radBar == null) {
			radBar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SEGMENTED_10);
		}
		// Below half a percent the bar hides.
		if(fraction < 0.005) {
			radBar.setVisible(false);
			return;
		}
		// The bar's progress must lie in 0..1, so rads over the limit show as a full bar.
		double shown = Math.max(0, Math.min(1, fraction));
		// One decimal place: a fraction of 0.1234 shows 12.3%, and a change of 1.26 shows +1.3/s.
		// A falling change carries its own minus sign, in green.
		String title = ChatColor.GREEN + "\u2622 Radiation " + ChatColor.WHITE + Math.round(shown * 1000) / 10.0 + "%"
				+ (change >= 0 ? ChatColor.RED + " +" : ChatColor.GREEN + " ") + Math.round(change * 10) / 10.0 + "/s";
		if(protection > 0) title += ChatColor.AQUA + " \uD83D\uDEE1 " + Math.round(protection);
		radBar.setTitle(title);
		radBar.setProgress(shown);
		// Red from half full, yellow from a quarter, green below that.
		radBar.setColor(shown >= 0.5 ? BarColor.RED : shown >= 0.25 ? BarColor.YELLOW : BarColor.GREEN);
		radBar.addPlayer(player);
		radBar.setVisible(true);
	}
}
