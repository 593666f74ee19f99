/*
 * Finds the Lift2 device at a location, giving null when the device there is another kind or there
 * is none.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class LiftManager {

	public static Lift2 getLift(Location loc) {
		return Device.getDevice(loc) instanceof Lift2 lift ? lift : null;
	}
}
