package com.MT.xxxtrigger50xxx.Planets;

/**
 * A world that is a planet: where it lies in space, and how its tides, winds and power draw compare
 * with the start planet's (1 = the same).
 */
public class Planet {

	private final double startPlanetDistance;
	private final double tidalLevels;
	private final double windLevels;
	private final double powerDraw;

	/**
	 * Tides, winds and power draw are multipliers of the start planet's. PlanetHandler fills in 1
	 * for any left out of config.
	 */
	public Planet(double startPlanetDistance, double tidalLevels, double windLevels, double powerDraw) {
		this.startPlanetDistance = startPlanetDistance;
		this.tidalLevels = tidalLevels;
		this.windLevels = windLevels;
		this.powerDraw = powerDraw;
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
