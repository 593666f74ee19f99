package com.MT.xxxtrigger50xxx.API.MTEvents;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a device adds its pollution to a super-chunk; cancelling it keeps the pollution out.
 */
public final class PolluteSuperChunkEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();

	private final Device device;
	private final SuperChunk superChunk;
	private final int pollution;
	private boolean cancelled = false;

	public PolluteSuperChunkEvent(Device device, SuperChunk superChunk, int pollution) {
		this.device = device;
		this.superChunk = superChunk;
		this.pollution = pollution;
	}

	public Device getDevice() {
		return device;
	}

	public SuperChunk getSuperChunk() {
		return superChunk;
	}

	public int getPollution() {
		return pollution;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
