/*
 * A device named Petroleum Engine with an empty UI update and action; petrolNeeded is a public
 * static figure other code can read.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class PetroleumEngine extends Device {

	private static final long serialVersionUID = 1L;

	public static int petrolNeeded = 5;

	public PetroleumEngine(Location loc) {
		super(loc);
		deviceName = "Petroleum Engine";
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
	}
}
