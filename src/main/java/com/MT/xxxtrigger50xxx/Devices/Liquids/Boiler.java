package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

/**
 * Turns water into steam; its figures show on device items.
 */
public class Boiler extends Device {

	private static final long serialVersionUID = 1L;

	/**
	 * Per batch, 10 water makes 10 steam, half of the Heat Exchanger's 20.
	 */
	public static int neededWater = 10;
	public static int producedSteam = 10;

	public Boiler(Location loc) {
		super(loc);
		deviceName = "Boiler";
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
	}
}
