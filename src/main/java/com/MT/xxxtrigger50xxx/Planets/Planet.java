package com.MT.xxxtrigger50xxx.Planets;

/**
 * A world that is a planet: where it lies in space, and how its tides, winds and power draw compare
 * with the start planet's (1 = the same).
 */
public class Planet {

	private final String worldName;
	private final double startPlanetDistance;
	private final double tidalLevels;
	private final double windLevels;
	private final double powerDraw;

	public Planet(String worldName, double startPlanetDistance, double tidalLevels, double windLevels, double powerDraw) {
		this.worldName = worldName;
		this.startPlanetDistance = startPlanetDistance;
		this.tidalLevels = tidalLevels;
		this.windLevels = windLevels;
		this.powerDraw = powerDraw;
	}

	public String getWorldName() {
		return worldName;
	}

	public double getStartPlanetDistance() {
		return startPlanetDistance;
	}

	public double getTidalLevels() {
		return tidalLevels;
	}

	public double getWindLevels() {
		return windLevels;
	}

	public double getPowerDraw() {
		return powerDraw;
	}
}
