/*
 * Loads items.yml once, in the static initializer, into name-keyed maps. The devices section
 * supplies device texts, materials and head values; the items section supplies ready-made
 * industrial item templates. Each template is stamped with a persistent-data key derived from its
 * name, and the lookup methods identify stacks by reading that key back. The remaining helpers
 * return chat colour prefixes for titles and lore.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class MineItems {

	/*
	 * Device item texts and the industrial items, read once from items.yml. Every plug-in item
	 * carries the PDC entry "MT_<Name_with_underscores>" = "MT_<Name_with_underscores>" (as device
	 * stacks do), which is how its name is found again.
	 */

	// Keyed by device name
	public static HashMap<String, Material> itemMaterial = new HashMap<String, Material>();
	/**
	 * Filled from the devices section: the name defaults to the section key, the description to an
	 * empty string, and the model to "none".
	 */
	public static HashMap<String, String> itemNames = new HashMap<String, String>();
	public static HashMap<String, String> itemDescs = new HashMap<String, String>();
	public static HashMap<String, String> itemModelData = new HashMap<String, String>();
	public static HashMap<String, String> devValueForDevices = new HashMap<String, String>();

	// Keyed by item name, templates that are cloned for each request
	private static HashMap<String, ItemStack> industrialItems = new HashMap<String, ItemStack>();
	/**
	 * Names of items flagged hazmat: true; a missing flag reads as false.
	 */
	private static Set<String> hazmatPieces = new HashSet<String>();

	/**
	 * Only its namespace is used below, to tell this plugin's keys apart from those of other
	 * plugins.
	 */
	public static NamespacedKey debugItemKey = new NamespacedKey(MineMain.getPlugin(), "MTDebugItem");

	public static String checkMark = ChatColor.GREEN + "" + ChatColor.BOLD + "\u2714";
	public static String xMark = ChatColor.RED + "" + ChatColor.BOLD + "\u2716";

	static {
		// items.yml must be on the classpath, and both the devices and items sections must exist,
		// or class initialisation fails on a null.
		YamlConfiguration data = YamlConfiguration.loadConfiguration(new InputStreamReader(MineItems.class.getResourceAsStream("/items.yml"), StandardCharsets.UTF_8));

		ConfigurationSection devices = data.getConfigurationSection("devices");
		for(String name : devices.getKeys(false)) {
			ConfigurationSection dev = devices.getConfigurationSection(name);
			itemNames.put(name, dev.getString("name", name));
			itemDescs.put(name, dev.getString("desc", ""));
			itemModelData.put(name, dev.getString("model", "none"));
			// An unknown material name stores null; devices without a material or head entry are
			// left out of those maps.
			if(dev.getString("material") != null) itemMaterial.put(name, Material.getMaterial(dev.getString("material")));
			if(dev.getString("head") != null) devValueForDevices.put(name, dev.getString("head"));
		}

		ConfigurationSection items = data.getConfigurationSection("items");
		for(String name : items.getKeys(false)) {
			ConfigurationSection item = items.getConfigurationSection(name);
			industrialItems.put(name, createIndustrialItem(name, Material.getMaterial(item.getString("material")), item.getString("desc", ""), item.getString("model", "none")));
			if(item.getBoolean("hazmat")) hazmatPieces.add(name);
		}
	}

	/**
	 * Builds a template whose lore is a header line, then the description wrapped at 45 characters
	 * between two rule lines. Example: "Iron Plate" gets the value "MT_Iron_Plate", stored under a
	 * key that NamespacedKey lowercases to "mt_iron_plate".
	 */
	private static ItemStack createIndustrialItem(String name, Material material, String desc, String model) {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.WHITE + " Industrial Item");
		lore.add(ChatColor.WHITE + " -----------------------------------------");
		lore.addAll(MineUtil.wrapText(desc, 45, descColor(), 1));
		lore.add(ChatColor.WHITE + " -----------------------------------------");

		ItemStack stack = TUItems.createItem(material, itemColor() + name, lore);
		ItemMeta meta = stack.getItemMeta();
		String key = "MT_" + name.replace(" ", "_");
		meta.getPersistentDataContainer().set(new NamespacedKey(MineMain.getPlugin(), key), PersistentDataType.STRING, key);
		// The string "none" means no custom item model.
		if(!model.equals("none")) {
			meta.setItemModel(NamespacedKey.fromString(model));
		}
		stack.setItemMeta(meta);
		return stack;
	}

	/**
	 * A new stack of the named industrial item. Names of registered devices give that device's
	 * item. Null for unknown names.
	 */
	public static ItemStack getIndustrialItem(String name) {
		return getIndustrialItem(name, 1);
	}

	public static ItemStack getIndustrialItem(String name, int amount) {
		ItemStack stack = null;
		// Industrial items are checked first, so a device that shares a name with one is never
		// reached. A device name goes through its prototype in Device.allDeviceClasss.
		if(industrialItems.containsKey(name)) {
			stack = industrialItems.get(name).clone();
		}else if(MinetorioListener.deviceClasses.containsKey(name)) {
			Device prototype = Device.allDeviceClasss.get(MinetorioListener.deviceClasses.get(name));
			if(prototype != null) stack = prototype.getDeviceStack();
		}
		// Unknown names, and device classes without a prototype, return null.
		if(stack != null) stack.setAmount(amount);
		return stack;
	}

	/**
	 * The name of an industrial item or device item ("Speed Module III", "Battery"), or
	 * null for any other stack.
	 */
	public static String getMTItemKey(ItemStack stack) {
		if(stack == null || !stack.hasItemMeta()) return null;
		PersistentDataContainer pdc = stack.getItemMeta().getPersistentDataContainer();
		for(NamespacedKey key : pdc.getKeys()) {
			// Skips keys from other plugins and any key not starting with mt_, the lowercased form
			// NamespacedKey gives every stamped key.
			if(!key.getNamespace().equals(debugItemKey.getNamespace()) || !key.getKey().startsWith("mt_")) continue;
			if(!pdc.has(key, PersistentDataType.STRING)) continue;
			String value = pdc.get(key, PersistentDataType.STRING);
			// The value and the key must agree apart from case. "MT_Iron_Plate" lowercases to the
			// key "mt_iron_plate"; dropping "MT_" and turning underscores into spaces then gives
			// "Iron Plate". Any underscore in a name always reads back as a space.
			if(!value.startsWith("MT_") || !value.toLowerCase().equals(key.getKey())) continue;
			String name = value.substring(3).replace("_", " ");
			// A name counts only if it is a loaded industrial item or a device from the devices
			// section.
			if(industrialItems.containsKey(name) || itemNames.containsKey(name)) return name;
		}
		return null;
	}

	/**
	 * Exactly the named industrial item, or the device item of that name.
	 */
	public static boolean isIndustrialItem(ItemStack stack, String name) {
		if(stack == null || !stack.hasItemMeta()) return false;
		// Because the key is lowercased, "iron plate" and "Iron Plate" test the same key. Only the
		// key's presence with STRING type is checked, not its value.
		return stack.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(MineMain.getPlugin(), "MT_" + name.replace(" ", "_")), PersistentDataType.STRING);
	}

	public static boolean isIndustrialItem(ItemStack stack) {
		String key = getMTItemKey(stack);
		// Device items also resolve to a key, but they fail here because they are not in
		// industrialItems.
		return key != null && industrialItems.containsKey(key);
	}

	public static boolean isDeviceItem(ItemStack stack) {
		if(stack == null || !stack.hasItemMeta()) return false;
		// Device items are recognised by Device.isDeviceItemKey rather than by their name.
		return stack.getItemMeta().getPersistentDataContainer().has(Device.isDeviceItemKey, PersistentDataType.STRING);
	}

	public static boolean isMinetorioItem(ItemStack stack) {
		return getMTItemKey(stack) != null;
	}

	public static boolean isHazmatPiece(ItemStack stack) {
		String key = getMTItemKey(stack);
		return key != null && hazmatPieces.contains(key);
	}

	public static String whiteBold() {
		// The empty string makes this string concatenation instead of an attempt to add two enum
		// values. The colour comes before bold because a colour code resets formatting.
		return ChatColor.WHITE + "" + ChatColor.BOLD;
	}

	public static String goldBold() {
		return ChatColor.GOLD + "" + ChatColor.BOLD;
	}

	public static String greenBold() {
		return ChatColor.GREEN + "" + ChatColor.BOLD;
	}

	public static String yellowBold() {
		return ChatColor.YELLOW + "" + ChatColor.BOLD;
	}

	public static String redBold() {
		return ChatColor.RED + "" + ChatColor.BOLD;
	}

	public static String itemColor() {
		return ChatColor.YELLOW + "";
	}

	public static String uiTitle() {
		return ChatColor.GOLD + "" + ChatColor.BOLD;
	}

	public static String buttonTitle() {
		return ChatColor.YELLOW + "" + ChatColor.BOLD;
	}

	public static ChatColor descColor() {
		return ChatColor.GRAY;
	}

	public static String getEnergyIcon() {
		return "\u26a1";
	}
}
