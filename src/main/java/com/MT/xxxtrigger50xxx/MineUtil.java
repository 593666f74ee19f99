package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.DeviceDistanceHandler;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public class MineUtil {

	/**
	 * Marks entities the plug-in spawns for show (icons, displays, wires). They are not saved with
	 * the world, and removeDisposableEntities clears any that are left.
	 */
	private static NamespacedKey disposableKey = new NamespacedKey(MineMain.getPlugin(), "MT_DISPOSABLE");

	public static String colon(String label, String value) {
		return ChatColor.GOLD + label + ":" + ChatColor.WHITE + " " + value;
	}

	/**
	 * Splits text into lines of at most width characters (a longer word gets its own line).
	 */
	public static ArrayList<String> wrapText(String text, int width) {
		ArrayList<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for(String word : text.split(" ")) {
			if(word.isEmpty()) continue;
			// Width 10: "power grid online" gives "power grid" and "online". Repeated spaces are
			// skipped, and empty text gives no lines.
			if(line.length() > 0 && line.length() + 1 + word.length() > width) {
				lines.add(line.toString());
				line = new StringBuilder();
			}
			if(line.length() > 0) line.append(' ');
			line.append(word);
		}
		if(line.length() > 0) lines.add(line.toString());
		return lines;
	}

	/**
	 * Wrapped lines, each starting with indent spaces and the colour.
	 */
	public static ArrayList<String> wrapText(String text, int width, ChatColor color, int indent) {
		ArrayList<String> lines = new ArrayList<String>();
		String start = " ".repeat(indent) + color;
		for(String line : wrapText(text, width)) {
			lines.add(start + line);
		}
		return lines;
	}

	public static void sendMessage(Player player, String message) {
		player.sendMessage(ChatColor.GREEN + message);
	}

	public static void sendWarning(HumanEntity player, String message) {
		player.sendMessage(ChatColor.RED + message);
	}

	public static void sendBannerMessage(String message) {
		Bukkit.getConsoleSender().sendMessage(MineMain.getBanner() + ChatColor.WHITE + message);
	}

	public static void setDisposableEntity(Entity entity) {
		entity.setPersistent(false);
		entity.getPersistentDataContainer().set(disposableKey, PersistentDataType.BOOLEAN, true);
	}

	/**
	 * Removes every marked entity in the loaded worlds.
	 */
	public static void removeDisposableEntities() {
		for(World world : Bukkit.getWorlds()) {
			for(Entity entity : world.getEntities()) {
				if(entity.getPersistentDataContainer().has(disposableKey, PersistentDataType.BOOLEAN)) {
					// Only entities in loaded chunks are reached; marked entities are
					// non-persistent, so those in unloaded chunks are not saved either.
					entity.remove();
				}
			}
		}
	}

	/**
	 * A new list of the devices, nearest first.
	 */
	public static List<Device> sortDevicesByDistance(Location loc, List<Device> devices) {
		ArrayList<Device> sorted = new ArrayList<Device>(devices);
		// Squared distance keeps the order without a square root. Every device must be in loc's
		// world, since Location.distanceSquared throws across worlds.
		sorted.sort(Comparator.comparingDouble(device -> device.getLocationREADONLY().distanceSquared(loc)));
		return sorted;
	}

	/**
	 * Dust particles along a line from one point to another that bends by arc blocks at its
	 * middle (negative sags). Shown to one player, or to everyone when player is null.
	 */
	public static void spawnArcedParticleLine(World world, Location from, Location to, Color color, int points, float arc, float size, Player player) {
		Particle.DustOptions dust = new Particle.DustOptions(color, size);
		Vector step = to.toVector().subtract(from.toVector());
		for(int i = 0; i <= points; i++) {
			// With 0 points the single particle sits at from, which avoids a division by zero.
			double t = points == 0 ? 0 : (double) i / points;
			Location point = from.clone().add(step.clone().multiply(t));
			// 4t(1-t) is 0 at both ends and 1 at t = 0.5; with arc 2 the point at t = 0.25 is
			// raised 1.5 blocks.
			point.add(0, arc * 4 * t * (1 - t), 0);
			if(player == null) {
				world.spawnParticle(MineMain.version.getDustParticle(), point, 1, 0, 0, 0, 0, dust);
			}else {
				player.spawnParticle(MineMain.version.getDustParticle(), point, 1, 0, 0, 0, 0, dust);
			}
		}
	}

	/**
	 * Same world and no more than range blocks apart on every axis.
	 */
	public static boolean isWithinCubeRange(Location a, Location b, int range) {
		return DeviceDistanceHandler.getCubeDistance(a, b) <= range;
	}

	/**
	 * Points from start towards end every step blocks, start included.
	 */
	public static ArrayList<Location> getLocationLine(Location start, Location end, double step) {
		ArrayList<Location> line = new ArrayList<Location>();
		Vector dir = end.toVector().subtract(start.toVector());
		double length = dir.length();
		// Scaled to one step. Length 5 with step 2 gives points at 0, 2 and 4, so end is included
		// only when length is a multiple of step. Equal points give start alone, and step must be
		// positive or the loop never ends.
		if(length > 0) dir.multiply(step / length);
		for(int i = 0; i * step <= length; i++) {
			line.add(start.clone().add(dir.clone().multiply(i)));
		}
		return line;
	}

	/**
	 * Laser damage after the target's armour points (toughness does not help against lasers).
	 */
	public static double applyArmorReductionLaser(LivingEntity entity, double damage) {
		AttributeInstance armor = entity.getAttribute(Attribute.ARMOR);
		if(armor == null) return damage;
		double points = armor.getValue();
		// Half the damage is taken off the armour points, floored at a fifth of the armour and
		// capped at 20 points (80%). Armour 10, damage 8: max(2, 6) = 6, so 24% off and 6.08
		// remains.
		double reduction = Math.min(20, Math.max(points / 5, points - damage / 2)) / 25;
		return damage * (1 - reduction);
	}

	/**
	 * Compared by name, so entries need no matching Material constant.
	 */
	private static Set<String> otherTools = Set.of("SHEARS", "FLINT_AND_STEEL", "FISHING_ROD", "BOW", "CROSSBOW", "TRIDENT", "MACE", "BRUSH");

	public static boolean isTool(Material material) {
		String name = material.name();
		return name.endsWith("_PICKAXE") || name.endsWith("_AXE") || name.endsWith("_SHOVEL") || name.endsWith("_HOE")
				|| name.endsWith("_SWORD") || otherTools.contains(name);
	}

	/**
	 * How many of an item movers keep in a device: one full stack of it.
	 */
	public static int getMoverMaxStackSize(Material material, MoverIOCenter.DeviceIOType type) {
		// At least 1, even for a material that reports a maximum stack size of 0.
		return Math.max(1, material.getMaxStackSize());
	}

	public static TUIComponent createInfoComponent(int slot, String text) {
		// Wrapped at 45 characters, in grey with one leading space.
		ItemStack info = TUItems.createItem(Material.BOOK, MineItems.whiteBold() + "Information", wrapText(text, 45, ChatColor.GRAY, 1));
		return new TUIComponent(slot, info);
	}

	public static TUIComponent createLeftScroll(int slot) {
		return new ClickSoundComponent(slot, getLeftScollingStack());
	}

	public static TUIComponent createRightScroll(int slot) {
		return new ClickSoundComponent(slot, getRightScrollingStack());
	}

	public static ItemStack getLeftScollingStack() {
		return TUItems.createItem(Material.ARROW, MineItems.buttonTitle() + "Previous Page");
	}

	public static ItemStack getRightScrollingStack() {
		return TUItems.createItem(Material.ARROW, MineItems.buttonTitle() + "Next Page");
	}

	private static class ClickSoundComponent extends TUIComponent {
		public ClickSoundComponent(int slot, ItemStack stack) {
			super(slot, stack);
		}

		@Override
		public void onLeftClick(Player player) {
			player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
		}
	}
}
