package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Player heads carrying a skin texture (the base64 texture value, kept as given).
 */
public class SkullCreator {

	private static final HashMap<String, ItemStack> cache = new HashMap<String, ItemStack>();

	public static ItemStack getHead(String base64) {
		ItemStack head = new ItemStack(Material.PLAYER_HEAD, 1);
		ItemMeta meta = head.getItemMeta();
		meta.getPersistentDataContainer().set(new NamespacedKey(MineMain.getPlugin(), "head_texture"), PersistentDataType.STRING, base64);
		head.setItemMeta(meta);
		return head;
	}

	/**
	 * With useCache, the head is built once per texture and copies of it are handed out.
	 */
	public static ItemStack getHead(String base64, boolean useCache) {
		if(!useCache) return getHead(base64);
		return cache.computeIfAbsent(base64, SkullCreator::getHead).clone();
	}
}
