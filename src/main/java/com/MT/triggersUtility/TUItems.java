package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class TUItems {

	// Persistent data types a stack string can carry, by tag.
	@SuppressWarnings("rawtypes")
	private static final PersistentDataType[] DATA_TYPES = {PersistentDataType.STRING, PersistentDataType.INTEGER,
			PersistentDataType.LONG, PersistentDataType.DOUBLE, PersistentDataType.BOOLEAN};

	public static ItemStack createItem(Material material, String name, List<String> lore) {
		ItemStack stack = new ItemStack(material, 1);
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(name);
		if(lore != null) meta.setLore(new ArrayList<String>(lore));
		stack.setItemMeta(meta);
		return stack;
	}

	public static ItemStack createItem(Material material, String name) {
		return createItem(material, name, null);
	}

	public static ArrayList<String> basicLore(String firstLine) {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(firstLine);
		return lore;
	}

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
		return TUMaths.capitalizeWords(stack.getType().name().toLowerCase().replace("_", " "));
	}

	/**
	 * The whole stack as text: material, amount and meta (names, lore, model data, item model,
	 * damage, enchantments, persistent data). Equal stacks give equal strings.
	 */
	@SuppressWarnings("unchecked")
	public static String createStackString(ItemStack stack) {
		if(stack == null) return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeUTF(stack.getType().name());
			out.writeInt(stack.getAmount());
			out.writeBoolean(stack.hasItemMeta());
			if(stack.hasItemMeta()) {
				ItemMeta meta = stack.getItemMeta();
				writeText(out, meta.hasDisplayName() ? meta.getDisplayName() : null);
				writeText(out, meta.hasItemName() ? meta.getItemName() : null);
				List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<String>();
				out.writeInt(lore.size());
				for(String line : lore) {
					out.writeUTF(line);
				}
				out.writeBoolean(meta.hasCustomModelData());
				if(meta.hasCustomModelData()) out.writeInt(meta.getCustomModelData());
				writeText(out, meta.hasItemModel() ? meta.getItemModel().toString() : null);
				out.writeInt(meta instanceof Damageable ? ((Damageable) meta).getDamage() : 0);

				TreeMap<String, Integer> enchants = new TreeMap<String, Integer>();
				for(Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
					enchants.put(entry.getKey().getKey().toString(), entry.getValue());
				}
				out.writeInt(enchants.size());
				for(Map.Entry<String, Integer> entry : enchants.entrySet()) {
					out.writeUTF(entry.getKey());
					out.writeInt(entry.getValue());
				}

				PersistentDataContainer pdc = meta.getPersistentDataContainer();
				TreeMap<String, Object[]> data = new TreeMap<String, Object[]>();
				for(NamespacedKey key : pdc.getKeys()) {
					for(int tag = 0; tag < DATA_TYPES.length; tag++) {
						if(pdc.has(key, DATA_TYPES[tag])) {
							data.put(key.toString(), new Object[] {tag, pdc.get(key, DATA_TYPES[tag])});
							break;
						}
					}
				}
				out.writeInt(data.size());
				for(Map.Entry<String, Object[]> entry : data.entrySet()) {
					int tag = (Integer) entry.getValue()[0];
					out.writeUTF(entry.getKey());
					out.writeByte(tag);
					out.writeUTF(String.valueOf(entry.getValue()[1]));
				}
			}
		}catch(IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static ItemStack createStackFromString(String str) {
		return createStackFromString(str, false);
	}

	/**
	 * Inverse of createStackString. An unreadable string gives null; quiet leaves out the console
	 * warning.
	 */
	public static ItemStack createStackFromString(String str, boolean quiet) {
		if(str == null) return null;
		try(DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)))) {
			ItemStack stack = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
			if(!in.readBoolean()) return stack;
			ItemMeta meta = stack.getItemMeta();
			String displayName = readText(in);
			if(displayName != null) meta.setDisplayName(displayName);
			String itemName = readText(in);
			if(itemName != null) meta.setItemName(itemName);
			int loreLines = in.readInt();
			if(loreLines > 0) {
				ArrayList<String> lore = new ArrayList<String>();
				for(int i = 0; i < loreLines; i++) {
					lore.add(in.readUTF());
				}
				meta.setLore(lore);
			}
			if(in.readBoolean()) meta.setCustomModelData(in.readInt());
			String itemModel = readText(in);
			if(itemModel != null) meta.setItemModel(NamespacedKey.fromString(itemModel));
			int damage = in.readInt();
			if(damage != 0 && meta instanceof Damageable) ((Damageable) meta).setDamage(damage);
			int enchants = in.readInt();
			for(int i = 0; i < enchants; i++) {
				Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(in.readUTF()));
				int level = in.readInt();
				if(enchantment != null) meta.addEnchant(enchantment, level, true);
			}
			int dataEntries = in.readInt();
			PersistentDataContainer pdc = meta.getPersistentDataContainer();
			for(int i = 0; i < dataEntries; i++) {
				NamespacedKey key = NamespacedKey.fromString(in.readUTF());
				int tag = in.readByte();
				String value = in.readUTF();
				switch(tag) {
				case 0:
					pdc.set(key, PersistentDataType.STRING, value);
					break;
				case 1:
					pdc.set(key, PersistentDataType.INTEGER, Integer.valueOf(value));
					break;
				case 2:
					pdc.set(key, PersistentDataType.LONG, Long.valueOf(value));
					break;
				case 3:
					pdc.set(key, PersistentDataType.DOUBLE, Double.valueOf(value));
					break;
				default:
					pdc.set(key, PersistentDataType.BOOLEAN, Boolean.valueOf(value));
				}
			}
			stack.setItemMeta(meta);
			return stack;
		}catch(IOException | IllegalArgumentException e) {
			if(!quiet) MineMain.getPlugin().getLogger().warning("Unreadable item string: " + e);
			return null;
		}
	}

	private static void writeText(DataOutputStream out, String text) throws IOException {
		out.writeBoolean(text != null);
		if(text != null) out.writeUTF(text);
	}

	private static String readText(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
