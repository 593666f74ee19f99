/*
 * A device named Crude Assembler with an empty UI update and action; MoverIOCenter matches this
 * exact name to give it the ASSEMBLER type.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class CrudeAssembler extends Device {

	private static final long serialVersionUID = 1L;

	public CrudeAssembler(Location loc) {
		super(loc);
		deviceName = "Crude Assembler";
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
	}
}
