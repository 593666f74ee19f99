package com.MT.xxxtrigger50xxx.Devices;

/**
 * Saving of the movers. A mover hands each item straight on and keeps nothing in its inventory,
 * and its settings are saved with the device database, so there is nothing of its own to write.
 */
public class MoverDataBase {

	/**
	 * Writes nothing; see the class comment.
	 */
	public static void saveAll() {
	}
}
