/*
 * A device named Combustion Generator that uses auto slots, with an empty UI update and action;
 * MoverIOCenter treats it as a STANDARD mover target.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class CombustionGenerator extends Device {

	private static final long serialVersionUID = 1L;

	public CombustionGenerator(Location loc) {
		super(loc);
		deviceName = "Combustion Generator";
		useAutoSlots();
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
	}
}
