/* Stand-in for the Bukkit API (no server can be had here): the one meta class behind ItemMeta and its sub-interfaces, as the server's item meta. */
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Every meta here is both Damageable and SkullMeta, so a cast to SkullMeta works for any item; in
 * Bukkit only a player head's meta is a SkullMeta.
 */
public class StandInItemMeta implements Damageable, SkullMeta {

	private String displayName, itemName, itemModel;
	private ArrayList<String> lore;
	private Integer customModelData;
	private TreeMap<String, Integer> enchants = new TreeMap<>();
	private int damage;
	private PersistentDataContainer pdc = new PersistentDataContainer();
	private PlayerProfile profile;

	/** True when nothing is set (a stack with such meta has no item meta). */
	public boolean isEmpty() {
		return equals(new StandInItemMeta());
	}

	@Override
	public boolean hasDisplayName() {
		return displayName != null;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String name) {
		this.displayName = name;
	}

	@Override
	public boolean hasItemName() {
		return itemName != null;
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	@Override
	public void setItemName(String name) {
		this.itemName = name;
	}

	@Override
	public boolean hasLore() {
		return lore != null && !lore.isEmpty();
	}

	@Override
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
	}

	@Override
	public void setCustomModelData(Integer data) {
		this.customModelData = data;
	}

	@Override
	public void setItemModel(NamespacedKey key) {
		this.itemModel = key == null ? null : key.toString();
	}

	@Override
	public boolean hasEnchant(Enchantment enchantment) {
		return enchants.containsKey(enchantment.getKey().toString());
	}

	@Override
	public int getEnchantLevel(Enchantment enchantment) {
		return enchants.getOrDefault(enchantment.getKey().toString(), 0);
	}

	/**
	 * The stand-in knows no level limits, so every level is taken (as with the restriction ignored).
	 */
	@Override
	public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
		return !Objects.equals(enchants.put(enchantment.getKey().toString(), level), level);
	}

	@Override
	public int getDamage() {
		return damage;
	}

	@Override
	public void setDamage(int damage) {
		this.damage = damage;
	}

	@Override
	public PersistentDataContainer getPersistentDataContainer() {
		return pdc;
	}

	@Override
	public void setPlayerProfile(PlayerProfile profile) {
		this.profile = profile;
	}

	/** Stand-in for the server's item encoding: every field in a fixed order, so equal metas give equal bytes. */
	public void write(DataOutputStream out) throws IOException {
		for(String text : new String[] {displayName, itemName, itemModel}) writeText(out, text);
		out.writeInt(lore == null ? 0 : lore.size());
		if(lore != null) for(String line : lore) out.writeUTF(line);
		out.writeInt(customModelData == null ? -1 : customModelData);
		out.writeInt(enchants.size());
		for(Map.Entry<String, Integer> entry : enchants.entrySet()) {
			out.writeUTF(entry.getKey());
			out.writeInt(entry.getValue());
		}
		out.writeInt(damage);
		pdc.write(out);
		out.writeBoolean(profile != null);
		if(profile == null) return;
		out.writeUTF(profile.getId().toString());
		writeText(out, profile.getName());
		for(ProfileProperty property : profile.getProperties()) {
			out.writeBoolean(true);
			out.writeUTF(property.getName());
			out.writeUTF(property.getValue());
		}
		out.writeBoolean(false);
	}

	public static StandInItemMeta read(DataInputStream in) throws IOException {
		StandInItemMeta meta = new StandInItemMeta();
		meta.displayName = readText(in);
		meta.itemName = readText(in);
		meta.itemModel = readText(in);
		int lines = in.readInt();
		for(int i = 0; i < lines; i++) {
			if(meta.lore == null) meta.lore = new ArrayList<>();
			meta.lore.add(in.readUTF());
		}
		int model = in.readInt();
		meta.customModelData = model == -1 ? null : model;
		int enchantments = in.readInt();
		for(int i = 0; i < enchantments; i++) meta.enchants.put(in.readUTF(), in.readInt());
		meta.damage = in.readInt();
		meta.pdc = PersistentDataContainer.read(in);
		if(in.readBoolean()) {
			meta.profile = new PlayerProfile(UUID.fromString(in.readUTF()), readText(in));
			while(in.readBoolean()) meta.profile.setProperty(new ProfileProperty(in.readUTF(), in.readUTF()));
		}
		return meta;
	}

	private static void writeText(DataOutputStream out, String text) throws IOException {
		out.writeBoolean(text != null);
		if(text != null) out.writeUTF(text);
	}

	private static String readText(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	@Override
	public StandInItemMeta clone() {
		try {
			StandInItemMeta copy = (StandInItemMeta) super.clone();
			copy.lore = lore == null ? null : new ArrayList<>(lore);
			copy.enchants = new TreeMap<>(enchants);
			copy.pdc = pdc.copy();
			return copy;
		}catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof StandInItemMeta)) return false;
		StandInItemMeta o = (StandInItemMeta) obj;
		return Objects.equals(displayName, o.displayName) && Objects.equals(itemName, o.itemName) && Objects.equals(itemModel, o.itemModel)
				&& Objects.equals(lore, o.lore) && Objects.equals(customModelData, o.customModelData) && enchants.equals(o.enchants) && damage == o.damage && pdc.equals(o.pdc) && Objects.equals(profile, o.profile);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, itemName, itemModel, lore, customModelData, enchants, damage, pdc, profile);
	}

	@Override
	public String toString() {
		return "meta{name=" + displayName + ", lore=" + lore + ", model=" + customModelData + "/" + itemModel + ", damage=" + damage + ", pdc=" + pdc + "}";
	}
}
