/*
 * Keeps saved RadiationSource objects in one persisted set reachable through the static db. enable
 * makes sure an instance exists, then wakes each stored source with onCreate(false).
 */
package com.MT.xxxtrigger50xxx.Radiation;

import com.MT.triggersUtility.Saveable;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class RadiationDataBase extends Saveable  {
	/**
	 * Both the constructor and onCreate set this.
	 */
	public static RadiationDataBase db;
	private static final long serialVersionUID = 751281453986392803L;
	
	public HashSet<RadiationSource> saved = new HashSet<>();

	public RadiationDataBase() {
		super("Radiation Data DB", "Device Database");
		db = this;
	}
	
	@Override
	public void onCreate(boolean firstCreation) {
		db = this;
	}
	
	public void addData(RadiationSource source) {
		this.saved.add(source);
	}
	
	public void removeData(RadiationSource source) {
		this.saved.remove(source);
	}
	
	public static void enable() {
		if (RadiationDataBase.db == null) new RadiationDataBase();
		RadiationDataBase.db.loadData();
		
	}
	
	public void loadData() {
		for (RadiationSource dev : this.saved) {
			dev.onCreate(false);
		}
		MineUtil.sendBannerMessage(this.saved.size()+" Radiation Source Data files loaded!");
	}

	@Override
	public void onSave() {
		// Spent sources are removed after the loop, because removing from the HashSet while
		// iterating it would throw ConcurrentModificationException.
		ArrayList<RadiationSource> removed = new ArrayList<>();
		for (RadiationSource source : saved) {
			if (source.getRadiation() <= 0) {
				removed.add(source);
			} else {
				source.onSave();
			}
		}
		for (RadiationSource s : removed) {
			this.saved.remove(s);
			s.remove();
		}
	}

}
