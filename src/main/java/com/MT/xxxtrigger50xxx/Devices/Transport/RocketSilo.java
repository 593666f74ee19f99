package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoPad;

import java.util.ArrayList;

public class RocketSilo {

	/**
	 * The pad after current in the list (the first one when current is null or not listed), null
	 * after the last.
	 */
	public static CargoPad getNextEntry(ArrayList<CargoPad> pads, CargoPad current) {
		// indexOf gives -1 for a pad not in the list, so next becomes 0. An empty list gives null,
		// and so does the last pad.
		int next = current == null ? 0 : pads.indexOf(current) + 1;
		return next < pads.size() ? pads.get(next) : null;
	}
}
