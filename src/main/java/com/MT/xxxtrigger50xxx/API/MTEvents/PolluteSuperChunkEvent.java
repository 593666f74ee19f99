/*
 * Carries the device, the super-chunk and the pollution amount to listeners; all three are fixed
 * at construction, and listeners can only read them and change whether the event is cancelled.
 */
package com.MT.xxxtrigger50xxx.API.MTEvents;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a device adds its pollution to a super-chunk; cancelling it keeps the pollution out.
 */
public final class PolluteSuperChunkEvent extends Event implements Cancellable {

	public PolluteSuperChunkEvent(Device device, SuperChunk superChunk, int pollution) {
		this.device = device;
		this.superChunk = superChunk;
		this.pollution = pollution;
	}

	private static final HandlerList handlers = new HandlerList();

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	private @Getter Device device;

	private @Getter SuperChunk superChunk;

	private @Getter int pollution;

	/**
	 * Starts false; Lombok generates isCancelled and setCancelled for the Cancellable interface.
	 */
	private @Getter @Setter boolean cancelled = false;
}
