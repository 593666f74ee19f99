package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.MineMain;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.Location;

/**
 * The "radiation" region flag: where a region denies it, players take no radiation.
 */
public class WorldGuardSupport {

	public static boolean radiationAllowed(Location loc) {
		// Without WorldGuard, Regions is never touched, so its classes never load.
		if(!MineMain.usingWorldGuard) return true;
		return Regions.radiationAllowed(loc);
	}

	/**
	 * WorldGuard takes new flags only while plug-ins load.
	 */
	public static void registerFlag() {
		Regions.register();
	}

	/**
	 * Touches WorldGuard's classes only when it is present.
	 */
	private static class Regions {
		/**
		 * Defaults to allow; only an explicit deny stops radiation.
		 */
		private static final StateFlag radiation = new StateFlag("radiation", true);

		private static void register() {
			WorldGuard.getInstance().getFlagRegistry().register(radiation);
		}

		private static boolean radiationAllowed(Location loc) {
			RegionManager manager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(loc.getWorld()));
			// A world with no region data allows radiation.
			if(manager == null) return true;
			for(ProtectedRegion region : manager.getApplicableRegions(BukkitAdapter.asBlockVector(loc))) {
				// Any one denying region wins, whatever the region priorities.
				if(region.getFlag(radiation) == StateFlag.State.DENY) return false;
			}
			return true;
		}
	}
}
