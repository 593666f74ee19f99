/* Stand-in for the WorldGuard API, which cannot be had here: cuboid regions per world kept in memory. */
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RegionManager {
	private final LinkedHashMap<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();

	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId(), region);
	}

	/**
	 * The regions that contain the point.
	 */
	public ApplicableRegionSet getApplicableRegions(BlockVector3 point) {
		ArrayList<ProtectedRegion> applicable = new ArrayList<ProtectedRegion>();
		for(ProtectedRegion region : regions.values()) {
			if(region.contains(point)) applicable.add(region);
		}
		return new ApplicableRegionSet(applicable);
	}
}
