package com.MT.xxxtrigger50xxx.Devices;

/**
 * Saving of the movers: their inventories are snapshotted into their saved form right before the
 * device database is written.
 */
public class MoverDataBase {

	public static void saveAll() {
		for(Device device : Device.getDevices()) {
			if(device instanceof Mover) device.storePhysicalForm();
		}
	}
}
