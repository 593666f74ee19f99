package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.Saveable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * A square of 3x3 chunks (x, z count super-chunks: chunk = 3 * x + 0..2) holding the pollution of
 * the devices in it. Pollution dissipates each second by a base amount plus a share for the
 * foliage on its surface; held above ecoThreshold it damages the ecology, which then dissipates
 * less through foliage and heals while the square is clean. Each one is saved in a file of its own.
 */
public class SuperChunk extends Saveable {
	private static final long serialVersionUID = 1L;

	private static HashMap<String, SuperChunk> superChunks = new HashMap<String, SuperChunk>();

	public static int ecoThreshold = 1000;
	public static int maxEcoDamage = 1000;

	public final String world;
	public final int x;
	public final int z;

	private int pollution = 0;
	private int ecoDamage = 0;
	private int foliageBonus = 0;
	private double carry = 0;
	private int seconds = 0;
	private HashSet<String> pollutingLocations = new HashSet<String>();
	private HashSet<String> radCrops = new HashSet<String>();

	public SuperChunk(String world, int x, int z) {
		super("Super Chunk Data", world + " " + x + " " + z);
		this.world = world;
		this.x = x;
		this.z = z;
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		superChunks.put(world + ":" + x + ":" + z, this);
	}

	public static SuperChunk getSuperChunk(Location loc) {
		// >> 4 turns a block coordinate into its chunk, and floorDiv groups three chunks,
		// negatives included. Block -1 is chunk -1, which is super-chunk -1; chunk -4 is
		// super-chunk -2.
		int x = Math.floorDiv(loc.getBlockX() >> 4, 3);
		int z = Math.floorDiv(loc.getBlockZ() >> 4, 3);
		String world = loc.getWorld().getName();
		// The map key uses colons; the saved name uses spaces.
		return superChunks.computeIfAbsent(world + ":" + x + ":" + z, key -> new SuperChunk(world, x, z));
	}

	public static ArrayList<SuperChunk> getAllSuperChunks() {
		return new ArrayList<SuperChunk>(superChunks.values());
	}

	/**
	 * Called once a second.
	 */
	public static void tickAll() {
		for(SuperChunk sc : superChunks.values()) {
			sc.tick();
		}
	}

	private void tick() {
		// Foliage is counted on the first tick and then every 60 seconds.
		if(seconds++ % 60 == 0) updateFoliage();
		// Fractions carry over: at 1.5 a second, 1 and 2 are removed on alternate seconds.
		double remove = getDissapation() + getFoliageDissapation() + carry;
		int whole = (int) remove;
		carry = remove - whole;
		pollution = Math.max(0, pollution - whole);
		// Damage rises by one a second above ecoThreshold and heals by one a second only at zero
		// pollution. Anywhere in between, it holds.
		if(pollution > ecoThreshold) {
			ecoDamage = Math.min(maxEcoDamage, ecoDamage + 1);
		}else if(pollution == 0 && ecoDamage > 0) {
			ecoDamage--;
		}
	}

	/**
	 * Counts the chunk centres (of the loaded chunks) whose surface is leaves or grass.
	 */
	private void updateFoliage() {
		World w = Bukkit.getWorld(world);
		if(w == null) return;
		int count = 0;
		for(int cx = x * 3; cx < x * 3 + 3; cx++) {
			for(int cz = z * 3; cz < z * 3 + 3; cz++) {
				// Unloaded chunks count as bare; none are loaded for this.
				if(!w.isChunkLoaded(cx, cz)) continue;
				Material top = w.getHighestBlockAt(cx * 16 + 8, cz * 16 + 8).getType();
				if(top == Material.GRASS_BLOCK || top.name().endsWith("_LEAVES")) count++;
			}
		}
		foliageBonus = count;
	}

	public void addPollution(int amount) {
		pollution += amount;
	}

	public void addPollutingLocation(Location loc) {
		pollutingLocations.add(key(loc));
	}

	public int getPollution() {
		return pollution;
	}

	public int getDissapation() {
		return 1;
	}

	/**
	 * 0.1 a second for each foliage-covered chunk, less the ecological damage share.
	 */
	public double getFoliageDissapation() {
		// At half damage (500 of 1000), five covered chunks give 0.25 a second instead of 0.5.
		return foliageBonus * 0.1 * (1 - getEcoDamagePCT() / 100);
	}

	public int getFoliageBonus() {
		return foliageBonus;
	}

	public int getEcoDamage() {
		return ecoDamage;
	}

	public double getEcoDamagePCT() {
		return ecoDamage * 100.0 / maxEcoDamage;
	}

	public boolean isRadCrop(Location loc) {
		return radCrops.contains(key(loc));
	}

	public void addRadCrop(Location loc) {
		radCrops.add(key(loc));
	}

	public void removeRadCrop(Location loc) {
		radCrops.remove(key(loc));
	}

	private static String key(Location loc) {
		return loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
	}
}
