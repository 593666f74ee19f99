/* Stand-in for the SimpleElevators API, which cannot be had here. */
package com.live.bemmamin.elevator.event;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * A player is about to ride an elevator from a block.
 */
public class ElevatorEvent extends Event implements Cancellable {
	private final Player player;
	private final Location from;
	private boolean cancelled;

	public ElevatorEvent(Player player, Location from) {
		this.player = player;
		this.from = from;
	}

	public Player getPlayer() {
		return player;
	}

	public Location getFrom() {
		return from;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
