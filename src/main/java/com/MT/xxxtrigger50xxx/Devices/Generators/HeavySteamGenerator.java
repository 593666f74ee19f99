/*
 * A device named Heavy Steam Generator with an empty UI update and action; steamNeeded is a public
 * static figure other code can read.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class HeavySteamGenerator extends Device {

	private static final long serialVersionUID = 1L;

	public static int steamNeeded = 30;

	public HeavySteamGenerator(Location loc) {
		super(loc);
		deviceName = "Heavy Steam Generator";
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
	}
}
