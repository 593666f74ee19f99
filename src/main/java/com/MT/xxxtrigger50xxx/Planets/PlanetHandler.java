package com.MT.xxxtrigger50xxx.Planets;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/**
 * The planets, read once from the "Planets" section of config.yml, one entry per world name:
 * Start Distance, Tidal Levels, Wind Levels, Power Draw.
 */
public class PlanetHandler {

	/**
	 * Filled on first use and then kept, so config edits are seen only by a fresh map.
	 */
	private static HashMap<String, Planet> planets;

	private static HashMap<String, Planet> getPlanets() {
		if(planets == null) {
			planets = new HashMap<String, Planet>();
			ConfigurationSection section = MineMain.getPlugin().getConfig().getConfigurationSection("Planets");
			if(section != null) {
				for(String world : section.getKeys(false)) {
					ConfigurationSection p = section.getConfigurationSection(world);
					// Only Start Distance has no default; it reads as 0 when absent.
					planets.put(world, new Planet(p.getDouble("Start Distance"), p.getDouble("Tidal Levels", 1), p.getDouble("Wind Levels", 1), p.getDouble("Power Draw", 1)));
				}
			}
		}
		return planets;
	}

	public static Planet getPlanetByWorld(String worldName) {
		return getPlanets().get(worldName);
	}

	public static Planet getPlanetByWorld(World world) {
		return world == null ? null : getPlanetByWorld(world.getName());
	}

	/**
	 * The action power times the power draw of the planet at that location, rounded.
	 */
	public static int getPlanetPowerDraw(Location loc, int actionPower) {
		if(loc == null) return actionPower;
		Planet planet = getPlanetByWorld(loc.getWorld());
		if(planet == null) return actionPower;
		// A null location or an unlisted world leaves the power unchanged. Example: 10 at a draw
		// of 1.25 is 12.5, rounded to 13.
		return (int) Math.round(actionPower * planet.getPowerDraw());
	}
}
