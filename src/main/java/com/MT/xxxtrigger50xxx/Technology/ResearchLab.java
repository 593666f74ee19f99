/*
 * A device named Research Lab that is placed at a location and does nothing when its menu is
 * updated or when it acts.
 */
package com.MT.xxxtrigger50xxx.Technology;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class ResearchLab extends Device {

	private static final long serialVersionUID = -4180339557470771954L;

	public ResearchLab(Location loc) {
		super(loc);
		deviceName = "Research Lab";
	}

	@Override
	public void updateUI() {

	}

	@Override
	public void action() {

	}
}
