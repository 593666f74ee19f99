/*
 * A Bukkit event describing one gather by a deep drill: the drill, its resource zone, the tool
 * used and the item produced. It also carries a gather flag that starts true and can be changed
 * through its setter. Tool and mined item are read-only once constructed.
 */
package com.MT.xxxtrigger50xxx.API.MTEvents;

import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.ResourceZone;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public final class DeepDrillGatherEvent extends Event {

	public DeepDrillGatherEvent(DeepDrill device, ResourceZone zone, ItemStack tool, ItemStack gathered) {
		super();
		this.device = device;
		this.tool = tool;
		this.zone = zone;
		this.mined = gathered;
	}

	/**
	 * Bukkit needs one static handler list per event class, returned by both the instance
	 * getHandlers and the static getHandlerList, so listeners registered for this class all see
	 * each instance.
	 */
	private static final HandlerList handlers = new HandlerList();

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
	
	/**
	 * The device
	 */	
	private @Getter @Setter DeepDrill device;

	/**
	 * The resource zone
	 */	
	private @Getter @Setter ResourceZone zone;

	/**
	 * The tool used
	 */
	private @Getter ItemStack tool;
	
	/**
	 * The item mined
	 */
	private @Getter ItemStack mined;
	
	/**
	 * Does the event mine resources 
	 */
	private @Getter @Setter boolean gather = true; 
	
}
