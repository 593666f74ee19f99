package com.MT.triggersUtility;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Player heads carrying a skin texture (the base64 texture value, kept as given).
 */
public class SkullCreator {

	/**
	 * One head per texture string. Entries stay for the life of the server.
	 */
	private static final HashMap<String, ItemStack> cache = new HashMap<String, ItemStack>();

	public static ItemStack getHead(String base64) {
		ItemStack head = new ItemStack(Material.PLAYER_HEAD, 1);
		SkullMeta meta = (SkullMeta) head.getItemMeta();
		// The profile's id comes from the texture, so heads of one texture stack together.
		PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8)), null);
		profile.setProperty(new ProfileProperty("textures", base64));
		meta.setPlayerProfile(profile);
		head.setItemMeta(meta);
		return head;
	}

	/**
	 * With useCache, the head is built once per texture and copies of it are handed out.
	 */
	public static ItemStack getHead(String base64, boolean useCache) {
		if(!useCache) return getHead(base64);
		// Cloned so callers cannot change the cached head.
		return cache.computeIfAbsent(base64, SkullCreator::getHead).clone();
	}
}
