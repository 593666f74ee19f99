/*
 * Models one point of radiation that lives in RadiationDataBase.db, which its constructor
 * registers it in. Repeated calls to tick decay its level, sometimes push part of it to a nearby
 * or newly created deeper source, and on every 601st call run radiationFlare to damage nearby
 * devices. Spreading, flares and exposure queries all weaken radiation by multiplying a factor for
 * each distinct block on a straight line between two points. getRadiationAt also applies a
 * distance falloff inside getRadius. The static lookups scan the whole database using per-axis
 * block-distance boxes, and initConfig replaces the tuning modifiers from plugin config.
 */
package com.MT.xxxtrigger50xxx.Radiation;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.DeviceDistanceHandler;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeatExchanger;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeavySteamGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.NuclearReactor;
import com.MT.xxxtrigger50xxx.Pollution.BiterNest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class RadiationSource extends Saveable {
	private static final long serialVersionUID = 1L;
	/**
	 * Levels at or below this are zeroed by tick, and a spread that would deliver no more than
	 * this creates or feeds nothing.
	 */
	private static final double MIN_RADIATION = 0.5;
	/**
	 * Spreading is only attempted while radiation is at least this value.
	 */
	private static final double SPREAD_THRESHHOLD = 100;
	/**
	 * Fraction of the current level offered on each successful spread, before material losses.
	 */
	private static final double SPREAD_PERCENT = 0.25;
	/**
	 * Per-axis block distance within which a spread lands on an existing source instead of
	 * creating one.
	 */
	private static final double CLUSTER_RANGE = 10;
	private static double RADIATION_RADIUS_MOD = 1;
	public static double RADIATION_GROWTH_MOD = 1;
	public static int MELTDOWN_SECONDS = 3600;
	public double radiation = 0;
	/**
	 * Generation count: a source spawned by spreading gets its parent's depth plus one, and deeper
	 * sources decay faster.
	 */
	public int depth = 1;

	private String storedLocation;
	/**
	 * Not serialized; rebuilt from storedLocation on the first getLocation call.
	 */
	private transient Location cachedLocation;

	public Location getLocation() {
		if (cachedLocation == null) {
			cachedLocation = TUMaths.getStringLocation(storedLocation);
		}
		return cachedLocation;
	}

	private static boolean debug = false;

	/**
	 * Meant to be called repeatedly; each call advances the decay, flare and spread timers by one
	 * step.
	 */
	public void tick() {
		if (debug) {
			Block block = getLocation().clone().add(0,10,0).getBlock();
			if (this.getRadiation() > 0) {
				block.setType(Material.OAK_SIGN);
				Sign sign = (Sign) block.getState();
				sign.getSide(Side.FRONT).setLine(0, getRadiation() + "");
				sign.getSide(Side.FRONT).setLine(1, depth + "");
				sign.update(true);
			} else {
				block.setType(Material.BIRCH_SIGN);
			}
		}
		// flareTimer reaches 601 before it is reset, so a flare fires once per 601 calls.
		flareTimer++;
		if (flareTimer > 600) {
			flareTimer = 0;
			radiationFlare();
		}

		// Decay
		if (depth == 1) {
			// Depth-1 sources decay very slowly, while others lose depth × 0.05 per call, e.g.
			// 0.15 at depth 3.
			radiation -= 0.00124;
		} else {
			radiation -= depth * 0.05;
		}
		// A zeroed source returns early and never spreads; this method does not remove it from the
		// database.
		if (radiation <= MIN_RADIATION) {
			radiation = 0;
			return;
		}
		if (radiation >= SPREAD_THRESHHOLD) {
			// Spread
			spreadTimer++;
			// While above the threshold, the spread chance is rolled on every second call.
			if (spreadTimer >= 2) {
				spreadTimer = 0;
				// The chance works out to radiation / 6000, e.g. 600 rads gives 0.1 per roll.
				double rChance = (radiation / 1500.0);
				rChance /= 4;
				double rolled = Math.random();
				if (rolled <= rChance) {
					double radius = getRadius();
					// The target is a random point within the radius, then shifted vertically by
					// up to the radius as well.
					Location randomLocation = TUMaths.getRandomLocationAroundLocation(getLocation(), getRadius());
					randomLocation.add(0,TUMaths.rollRange(-radius, radius),0);
					RadiationSource other = RadiationSource.getSpreadTarget(randomLocation, CLUSTER_RANGE, this);
					if (other != null) {
						// Radiation aimed near a suitable existing source is redirected to that
						// source's exact location, so it is attenuated along the real path.
						randomLocation = other.getLocation();
					}

					double baseSend = radiation * SPREAD_PERCENT;
					double send = transmitThroughMaterials(randomLocation, baseSend);
					// A depth-1 source below 1500 keeps its level after spreading; any other
					// source loses the full unattenuated share, e.g. 150 of 600, however little
					// arrives.
					if (depth != 1 || radiation > 1500) {
						this.radiation -= baseSend;
					}

					if (send > MIN_RADIATION) {
						if (other == null) {
							// The new source registers itself in the database through its
							// constructor.
							other = new RadiationSource(randomLocation);
							other.depth = this.depth + 1;
						}
						other.addRadiation(send);
					}
				}
			}
		}

	}

	public void radiationFlare() {
		// Flares need 80 rads or more and reach devices within the radius truncated to an int;
		// reactors, heat exchangers, heavy steam generators, biter nests and devices tagged "Debug
		// Item" are skipped.
		if (getRadiation() >= 80) {
			for (Device device : Device.getNearbyDevices(getLocation(), (int) getRadius())) {
				if (device.hasTag("Debug Item")) {
					continue;
				}
				if (device instanceof NuclearReactor) {
					continue;
				}
				if (device instanceof HeatExchanger) {
					continue;
				}
				if (device instanceof HeavySteamGenerator) {
					continue;
				}
				if (device instanceof BiterNest) {
					continue;
				}

				double radsTransmit = transmitThroughMaterials(device.getLocationREADONLY(), getRadiation());
				if (radsTransmit < 10) {
					continue;
				}

				// The chance scales with what reaches the device, e.g. 750 transmitted gives 0.5,
				// and is capped at 1 from 1500 upward.
				double radChance = radsTransmit / 1500.0;
				if (radChance > 1) {
					radChance = 1;
				}

				if (Math.random() <= radChance) {
					// Failure rises by a roll between 5 and 10 but is never kept above 10.
					device.radFailure += TUMaths.rollRange(5, 10);
					if (device.radFailure > 10) {
						device.radFailure = 10;
					}
					// A separate roll decides whether the hit also switches the device off with
					// the radiation state.
					if (TUMaths.rollRange(0, 99) <= 0) {
						device.setPoweredState(Device.PoweredState.OFF_RADIATION);
					}
				}
			}
		}
	}

	private int flareTimer = 0;
	private int spreadTimer = 0;

	public RadiationSource(Location location) {
		super("Radiation Source", TUMaths.locationString(location));
		setSave(false);
		RadiationDataBase.db.addData(this);
		storedLocation = TUMaths.locationString(location);
	}

	public void addRadiation(double amount) {
		this.radiation += amount;
	}

	public double getRadiation() {
		return radiation;
	}

	/**
	 * Grows linearly with the level, e.g. 200 rads with a modifier of 1 gives 15 blocks, and never
	 * drops below 1.
	 */
	public double getRadius() {
		return Math.max(1.0, radiation * 0.075 * RADIATION_RADIUS_MOD);
	}

	@Override
	public void onCreate(boolean isFirstTime) {
	}

	private double transmitThroughMaterials(Location to, double amount) {
		for (Material m : getMaterialsBetween(getLocation(), to)) {
			// Factors multiply, so passing concrete, concrete and water leaves 0.3 × 0.3 × 0.75 =
			// 0.0675 of the input.
			amount *= getFactor(m);
		}
		return amount;
	}

	private double getFactor(Material m) {
		if (m == Material.AIR) {
			return 1;
		} else if (m == Material.WATER) {
			return 0.75;
		} else if (m == Material.TINTED_GLASS) {
			return 0.4;
		} else if (m == Material.IRON_BLOCK || m == Material.IRON_DOOR || m == Material.IRON_TRAPDOOR) {
			return 0.4;
		} else if (m.name().endsWith("_CONCRETE")) {
			return 0.3;
		} else if (m == Material.PISTON || m == Material.STICKY_PISTON || m == Material.PISTON_HEAD) {
			return 0.3;
		} else {
			// Any other material, solid blocks included, lets 99% through.
			return 0.99;
		}
	}

	public double getRadiationAt(Location loc) {
		double radius = getRadius();
		double distance = DeviceDistanceHandler.getCubeDistance(loc, getLocation());

		// Zero at or beyond the radius, whatever the materials.
		if (distance >= radius) {
			return 0;
		}

		double t = distance / radius;

		// Falloff runs from 1 at the source to 0.2 at the edge; at half the radius, 0.5^1.2 ≈
		// 0.435 gives 0.2 + 0.8 × 0.435 ≈ 0.548.
		double falloff = 0.2 + 0.8 * Math.pow(1.0 - t, 1.2);

		double rads = transmitThroughMaterials(loc, radiation);

		return rads * falloff;
	}

	/**
	 * Samples the straight line from one point toward the other every 0.25 blocks and records each
	 * block's material once, in the order first met. The starting block is included, and identical
	 * points yield an empty list.
	 */
	private static List<Material> getMaterialsBetween(Location from, Location to) {
		List<Material> materials = new ArrayList<>();
		// Keeps a block crossed by several samples from being counted more than once.
		HashSet<Block> scanned = new HashSet<>();

		World world = from.getWorld();

		// Get direction vector and distance
		Vector start = from.toVector();
		Vector end = to.toVector();
		Vector direction = end.clone().subtract(start);
		double distance = direction.length();

		if (distance == 0)
			return materials; // Same location

		direction.normalize(); // Now it's a unit vector
		double step = 0.25;

		// The last sample lies within 0.25 of the end point, so the end block is not guaranteed to
		// be included.
		for (double i = 0; i <= distance; i += step) {
			Vector point = start.clone().add(direction.clone().multiply(i));
			int x = point.getBlockX();
			int y = point.getBlockY();
			int z = point.getBlockZ();
			Block block = world.getBlockAt(x, y, z);
			if (scanned.add(block)) {
				materials.add(block.getType());
			}
		}

		return materials;
	}

	/**
	 * Returns the first source in database order whose block coordinates are within range on every
	 * axis, skipping self. Otherwise it creates and registers a new source, one deeper than self
	 * when self is given.
	 */
	public static RadiationSource getOrCreateSource(Location location, double range, RadiationSource self) {
		for (RadiationSource source : RadiationDataBase.db.saved) {
			if (self != null) {
				if (self.equals(source)) {
					continue;
				}
			}
			Location loc = source.getLocation();
			if (loc.getWorld().equals(location.getWorld())) {
				double xDif = Math.abs(loc.getBlockX() - location.getBlockX());
				double yDif = Math.abs(loc.getBlockY() - location.getBlockY());
				double zDif = Math.abs(loc.getBlockZ() - location.getBlockZ());
				if (xDif <= range && yDif <= range && zDif <= range) {
					return source;
				}
			}
		}
		RadiationSource newSource = new RadiationSource(location);
		if (self != null) {
			newSource.depth = self.depth + 1;
		}
		return newSource;
	}

	/**
	 * Picks the shallowest qualifying source within range on each axis. It skips self, shallower
	 * and stronger sources, and depth-1 sources when self is depth 1. Ties keep the first found,
	 * null means none qualify, and self must not be null.
	 */
	public static RadiationSource getSpreadTarget(Location location, double range, RadiationSource self) {
		RadiationSource best = null;

		for (RadiationSource source : RadiationDataBase.db.saved) {
			if (source == self || source.depth < self.depth) {
				continue;
			}
			if (self.depth == 1 && source.depth == 1) {
				continue;
			}

			if (source.getRadiation() > self.getRadiation()) {
				continue;
			}

			Location loc = source.getLocation();
			if (loc.getWorld().equals(location.getWorld())) {
				double xDif = Math.abs(loc.getBlockX() - location.getBlockX());
				double yDif = Math.abs(loc.getBlockY() - location.getBlockY());
				double zDif = Math.abs(loc.getBlockZ() - location.getBlockZ());

				if (xDif <= range && yDif <= range && zDif <= range) {
					if (best == null || source.depth < best.depth) {
						best = source;
					}
				}
			}
		}

		return best;
	}

	/**
	 * Takes the strongest single contribution in the same world rather than summing sources.
	 */
	public static double getHighestRadiationAt(Location loc) {
		double high = 0;
		for (RadiationSource source : RadiationDataBase.db.saved) {
			if (!source.getLocation().getWorld().equals(loc.getWorld())) {
				continue;
			}
			double rads = source.getRadiationAt(loc);
			if (rads > high) {
				high = rads;
			}
		}
		return high;
	}

	/**
	 * Collects every source in the same world within range on each axis, comparing block
	 * coordinates.
	 */
	public static ArrayList<RadiationSource> getNearbySources(Location location, double range) {
		ArrayList<RadiationSource> sources = new ArrayList<>();
		for (RadiationSource source : RadiationDataBase.db.saved) {
			Location loc = source.getLocation();
			if (loc.getWorld().equals(location.getWorld())) {
				if (Math.abs(loc.getBlockX() - location.getBlockX()) <= range) {
					if (Math.abs(loc.getBlockY() - location.getBlockY()) <= range) {
						if (Math.abs(loc.getBlockZ() - location.getBlockZ()) <= range) {
							sources.add(source);
						}
					}
				}
			}
		}
		return sources;
	}

	/**
	 * Overwrites the radius modifier, growth modifier and meltdown time from the plugin config;
	 * getRadius reads the radius modifier on every call, so a new value applies at once.
	 */
	public static void initConfig(Plugin plugin) {
		RADIATION_RADIUS_MOD = plugin.getConfig().getDouble("Radiation Radius");
		RadiationSource.RADIATION_GROWTH_MOD = plugin.getConfig().getDouble("Radiation Growth Chance");
		MELTDOWN_SECONDS = plugin.getConfig().getInt("Meltdown Time");
	}

}
