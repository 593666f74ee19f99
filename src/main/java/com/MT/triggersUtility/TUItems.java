/*
 * Builds and edits item stacks through their meta, and turns whole stacks into base64 text and
 * back. Every edit reads the meta, changes it and stores it with setItemMeta, since getItemMeta
 * hands out a copy.
 */
package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TUItems {

	public static ItemStack createItem(Material material, String name, List<String> lore) {
		ItemStack stack = new ItemStack(material, 1);
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(name);
		// The lore is copied, so later changes to the caller's list do not reach the item.
		if(lore != null) meta.setLore(new ArrayList<String>(lore));
		stack.setItemMeta(meta);
		return stack;
	}

	public static ItemStack createItem(Material material, String name) {
		return createItem(material, name, null);
	}

	/**
	 * Returns a mutable list so more lines can be added.
	 */
	public static ArrayList<String> basicLore(String firstLine) {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(firstLine);
		return lore;
	}

	/**
	 * Returns the same stack so calls can chain.
	 */
	public static ItemStack setModelData(ItemStack stack, int modelData) {
		ItemMeta meta = stack.getItemMeta();
		meta.setCustomModelData(modelData);
		stack.setItemMeta(meta);
		return stack;
	}

	public static void addLore(ItemStack stack, String line) {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add(line);
		addLore(stack, lines);
	}

	public static void addLore(ItemStack stack, ArrayList<String> lines) {
		ItemMeta meta = stack.getItemMeta();
		// New lines go after any existing lore, which is copied before being extended.
		List<String> lore = meta.hasLore() ? new ArrayList<String>(meta.getLore()) : new ArrayList<String>();
		lore.addAll(lines);
		meta.setLore(lore);
		stack.setItemMeta(meta);
	}

	public static void setName(ItemStack stack, String name) {
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(name);
		stack.setItemMeta(meta);
	}

	public static boolean isValid(ItemStack stack) {
		// A null stack and air both count as empty.
		return stack != null && stack.getType() != Material.AIR;
	}

	/**
	 * The name a player sees: the display name, else the item name, else the material's name.
	 */
	public static String getItemName(ItemStack stack) {
		if(stack.hasItemMeta()) {
			ItemMeta meta = stack.getItemMeta();
			if(meta.hasDisplayName()) return meta.getDisplayName();
			if(meta.hasItemName()) return meta.getItemName();
		}
		// For example, DIAMOND_SWORD becomes "diamond sword" and then "Diamond Sword".
		return TUMaths.capitalizeWords(stack.getType().name().toLowerCase().replace("_", " "));
	}

	/**
	 * The whole stack as text: the server's own item encoding, in base64. Equal stacks give equal
	 * strings.
	 */
	public static String createStackString(ItemStack stack) {
		// A null stack gives null, which createStackFromString turns back into null.
		if(stack == null) return null;
		return Base64.getEncoder().encodeToString(stack.serializeAsBytes());
	}

	public static ItemStack createStackFromString(String str) {
		// Warns in the console on unreadable text.
		return createStackFromString(str, false);
	}

	/**
	 * Inverse of createStackString. An unreadable string gives null; quiet leaves out the console
	 * warning.
	 */
	public static ItemStack createStackFromString(String str, boolean quiet) {
		if(str == null) return null;
		try {
			return ItemStack.deserializeBytes(Base64.getDecoder().decode(str));
		}catch(RuntimeException e) {
			if(!quiet) MineMain.getPlugin().getLogger().warning("Unreadable item string: " + e);
			return null;
		}
	}
}
