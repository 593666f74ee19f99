package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Saveable;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Holds every placed device (devices are not saved as files of their own). The static db points
 * at the loaded or newly created instance.
 */
public class DeviceDataBase extends Saveable {
	private static final long serialVersionUID = 3188265904915721664L;
	public static DeviceDataBase db;

	public HashSet<Device> saved = new HashSet<Device>();

	public DeviceDataBase() {
		super("Device Data DB", "Device Database");
		// Every construction repoints db, so the newest instance is the one in use.
		db = this;
	}

	@Override
	public void onCreate(boolean firstCreation) {
		// A loaded instance points db at itself here as well.
		db = this;
	}

	public void addData(Device device) {
		saved.add(device);
	}

	public void removeData(Device device) {
		saved.remove(device);
	}

	/**
	 * Creates the database when none was loaded.
	 */
	public static void enable() {
		if(db == null) new DeviceDataBase();
	}

	/**
	 * Starts every saved device; devices whose world is not loaded wait in Device.pendingDevices.
	 */
	public void loadData() {
		// Iterates a copy so that saved can change while the devices start.
		for(Device device : new ArrayList<Device>(saved)) {
			device.onCreate(false);
		}
		MineUtil.sendBannerMessage(saved.size() + " Device Data files loaded!");
	}
}
