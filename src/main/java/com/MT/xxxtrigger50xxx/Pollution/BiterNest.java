package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

/**
 * A nest of biters; a device of the world, not of players.
 */
public class BiterNest extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Biter Nest";

	public BiterNest(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("SPAWNER");
	}

	/**
	 * Empty: a nest does no work and has no interface of its own.
	 */
	@Override
	public void action() {
	}

	@Override
	public void updateUI() {
	}
}
