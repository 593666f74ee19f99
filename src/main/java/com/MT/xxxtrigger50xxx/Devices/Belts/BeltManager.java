/*
 * Returns the belt at a location, or null when no device or another kind stands there.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class BeltManager {

	public static Belt2 getBelt(Location loc) {
		return Device.getDevice(loc) instanceof Belt2 belt ? belt : null;
	}
}
