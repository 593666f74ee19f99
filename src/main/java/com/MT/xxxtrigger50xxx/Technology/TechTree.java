package com.MT.xxxtrigger50xxx.Technology;

public class TechTree {

	/**
	 * The technology a player must research before using a recipe for this item, or null when
	 * none is needed. No recipe here is locked behind a technology.
	 */
	public static String getNeededTech(String internalName) {
		// Callers must cope with null, which every item gets here.
		return null;
	}
}
