/*
 * A device named Steam Engine with an empty UI update and action; neededSteam is a public static
 * figure other code can read.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class SteamEngine extends Device {

	private static final long serialVersionUID = 1L;

	public static int neededSteam = 10;

	public SteamEngine(Location loc) {
		super(loc);
		deviceName = "Steam Engine";
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
	}
}
