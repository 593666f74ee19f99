package com.MT.triggersUtility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TUMaths {

	/**
	 * Clockwise order seen from above; one index up is a 90 degree turn.
	 */
	private static final BlockFace[] ROTATION = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};
	private static final String[] NUMBER_SUFFIXES = {"", "k", "M", "B", "T"};

	/**
	 * Uniform random integer, both bounds inclusive, in either order.
	 */
	public static int rollRange(int min, int max) {
		if(min > max) {
			int swap = min;
			min = max;
			max = swap;
		}
		// nextInt excludes its upper bound, hence the + 1. rollRange(5, 2) gives 2 to 5.
		return ThreadLocalRandom.current().nextInt(min, max + 1);
	}

	/**
	 * Uniform random double between the two bounds, given in either order.
	 */
	public static double rollRange(double min, double max) {
		// nextDouble is below 1, so the second bound is never reached. Equal bounds give that
		// value.
		return min + (max - min) * ThreadLocalRandom.current().nextDouble();
	}

	public static double roundDouble(double value, int places) {
		if(Double.isNaN(value) || Double.isInfinite(value)) return value;
		double scale = Math.pow(10, places);
		// Half rounds up: 2.345 at 2 places scales to 234.5, rounds to 235 and gives 2.35.
		// Negative places round to tens and above: 1234 at -1 gives 1230.
		return Math.round(value * scale) / scale;
	}

	/**
	 * "world/x/y/z/yaw/pitch"; read back by getStringLocation.
	 */
	public static String locationString(Location loc) {
		if(loc == null) return null;
		String world = loc.getWorld() == null ? "null" : loc.getWorld().getName();
		return world + "/" + loc.getX() + "/" + loc.getY() + "/" + loc.getZ() + "/" + loc.getYaw() + "/" + loc.getPitch();
	}

	/**
	 * As locationString(Location); a missing location gives the fallback text.
	 */
	public static String locationString(Location loc, String fallback) {
		if(loc == null) return fallback;
		return locationString(loc);
	}

	public static String locationString(Block block) {
		return locationString(block.getLocation());
	}

	public static Location getStringLocation(String str) {
		if(str == null) return null;
		// Needs at least four parts; fewer throw. Yaw and pitch are optional, so "world/1/2/3"
		// also reads. An unknown world name gives a location with a null world.
		String[] parts = str.split("/");
		World world = Bukkit.getWorld(parts[0]);
		Location loc = new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
		if(parts.length >= 6) {
			loc.setYaw(Float.parseFloat(parts[4]));
			loc.setPitch(Float.parseFloat(parts[5]));
		}
		return loc;
	}

	public static String getWorldNameFromLOCString(String str) {
		if(str == null || !str.contains("/")) return null;
		// The world part of a locationString.
		return str.substring(0, str.indexOf('/'));
	}

	public static String locationStringBasic(Location loc) {
		// Block coordinates for display only; getStringLocation cannot read this form.
		return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
	}

	/**
	 * Block distance along the three axes; Integer.MAX_VALUE between different worlds.
	 */
	public static int getManhattanDistance(Location a, Location b) {
		// Objects.equals, so two null worlds count as the same world.
		if(!Objects.equals(a.getWorld(), b.getWorld())) return Integer.MAX_VALUE;
		return getManhattanDistanceIgnoreWorld(a, b);
	}

	public static int getManhattanDistanceIgnoreWorld(Location a, Location b) {
		// Block coordinates: (0,64,0) to (3,60,-2) gives 3 + 4 + 2 = 9, and points within one
		// block give 0.
		return Math.abs(a.getBlockX() - b.getBlockX()) + Math.abs(a.getBlockY() - b.getBlockY()) + Math.abs(a.getBlockZ() - b.getBlockZ());
	}

	public static int get2DManhattanDistance(Location a, Location b) {
		// Height is ignored.
		return Math.abs(a.getBlockX() - b.getBlockX()) + Math.abs(a.getBlockZ() - b.getBlockZ());
	}

	/**
	 * Whether any online player in that world is within the distance.
	 */
	public static boolean isPlayerNearby(Location loc, double distance) {
		for(Player player : Bukkit.getOnlinePlayers()) {
			Location at = player.getLocation();
			// The world is checked first because distanceSquared throws across worlds. Squares are
			// compared to skip the root.
			if(Objects.equals(at.getWorld(), loc.getWorld()) && at.distanceSquared(loc) <= distance * distance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The block's horizontal centre, the height raised by the offset.
	 */
	public static Location centerLocation(Location loc, double offset) {
		return new Location(loc.getWorld(), loc.getBlockX() + 0.5, loc.getY() + offset, loc.getBlockZ() + 0.5);
	}

	/**
	 * The block's centre on all three axes, raised by the offset.
	 */
	public static Location centerLocationY(Location loc, double offset) {
		// Height is the location's Y plus 0.5 plus the offset: Y 64 and offset 1 give 65.5.
		return new Location(loc.getWorld(), loc.getBlockX() + 0.5, loc.getY() + 0.5 + offset, loc.getBlockZ() + 0.5);
	}

	/**
	 * Turns a horizontal face clockwise (seen from above) in steps of 90 degrees; other faces stay.
	 */
	public static BlockFace rotateBlockFace(BlockFace face, int degrees) {
		for(int i = 0; i < ROTATION.length; i++) {
			if(ROTATION[i] == face) {
				// degrees / 90 truncates, so 45 turns nothing and -90 turns anticlockwise.
				// floorMod keeps the index in 0 to 3: NORTH with 270 gives WEST.
				return ROTATION[Math.floorMod(i + degrees / 90, 4)];
			}
		}
		return face;
	}

	/**
	 * 999 -> "999", 1500 -> "1.5k", 2300000 -> "2.3M".
	 */
	public static String simplifyNumber(double number) {
		int suffix = 0;
		// Stops at "T", so 5e15 gives "5000T". Rounding can show 1000: 999999 gives "1000k".
		while(Math.abs(number) >= 1000 && suffix < NUMBER_SUFFIXES.length - 1) {
			number /= 1000;
			suffix++;
		}
		// Locale.ROOT keeps the decimal separator a period everywhere.
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(number) + NUMBER_SUFFIXES[suffix];
	}

	public static String capitalizeWords(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		boolean start = true;
		for(char c : text.toCharArray()) {
			builder.append(start ? Character.toUpperCase(c) : c);
			// Uppercases the first character and every one after whitespace; the rest stay as they
			// are.
			start = Character.isWhitespace(c);
		}
		return builder.toString();
	}

	public static void sendConsoleMessage(String message) {
		Bukkit.getConsoleSender().sendMessage(message);
	}

	public static boolean containsOnlyNumber(String text) {
		// Empty text is not a number. A minus sign or period fails, and isDigit also accepts
		// non-ASCII digits.
		if(text.isEmpty()) return false;
		for(char c : text.toCharArray()) {
			if(!Character.isDigit(c)) return false;
		}
		return true;
	}

	/**
	 * Whether the inventory can take that many of the item, in empty slots and in similar stacks
	 * that are not full.
	 */
	public static boolean hasSpace(Inventory inv, ItemStack stack, int amount) {
		// The smaller of the item's and the inventory's stack limits.
		int max = Math.min(stack.getMaxStackSize(), inv.getMaxStackSize());
		int space = 0;
		for(ItemStack slot : inv.getContents()) {
			if(slot == null || slot.getType() == Material.AIR) {
				space += max;
			}else if(slot.isSimilar(stack)) {
				space += Math.max(0, max - slot.getAmount());
			}
			// Returns as soon as enough room is counted.
			if(space >= amount) return true;
		}
		return false;
	}

	/**
	 * Takes that many similar items out of the inventory (as many as there are).
	 */
	public static void removeStackAmount(Inventory inv, ItemStack stack, int amount) {
		// Stops once the amount is taken. With fewer items present, all of them are removed.
		for(int i = 0; i < inv.getSize() && amount > 0; i++) {
			ItemStack slot = inv.getItem(i);
			if(slot == null || !slot.isSimilar(stack)) continue;
			int take = Math.min(amount, slot.getAmount());
			amount -= take;
			if(take == slot.getAmount()) {
				inv.setItem(i, null);
			}else {
				slot.setAmount(slot.getAmount() - take);
			}
		}
	}

	/**
	 * A new location up to the radius away on X and Z (same height).
	 */
	public static Location getRandomLocationAroundLocation(Location loc, double radius) {
		return loc.clone().add(rollRange(-radius, radius), 0, rollRange(-radius, radius));
	}

	public static boolean isMultipleOf(long number, int of) {
		// A zero divisor throws ArithmeticException.
		return number % of == 0;
	}
}
