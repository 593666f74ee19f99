package com.MT.triggersUtility.Events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired once a second with the number of seconds counted since the plug-in was enabled.
 */
public class ServerTimeUpdate extends Event {
	/**
	 * Bukkit finds listeners through the static getHandlerList, so getHandlers must return this
	 * same list.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final long time;

	public ServerTimeUpdate(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
