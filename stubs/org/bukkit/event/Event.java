/* Stand-in for the Bukkit API (no server can be had here): the base of all events. */
package org.bukkit.event;

public abstract class Event {
	private final boolean async;

	public Event() {
		this(false);
	}

	public Event(boolean isAsync) {
		this.async = isAsync;
	}

	public String getEventName() {
		return getClass().getSimpleName();
	}

	/** The stand-in's plugin manager keeps the handlers itself: an event's own list stays empty. */
	public HandlerList getHandlers() {
		return new HandlerList();
	}
}
