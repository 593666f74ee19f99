/* Stand-in for the RoseStacker API, which cannot be had here. */
package dev.rosewood.rosestacker.event;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityStackEvent extends Event implements Cancellable {
	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
