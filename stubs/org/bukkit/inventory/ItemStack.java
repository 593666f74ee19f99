/* Stand-in for the Bukkit API (no server can be had here): an item stack with its meta (meta is handed out and stored as copies). */
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandInItemMeta;

public class ItemStack implements Cloneable {

	private Material type;
	private int amount;
	private StandInItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount);
		if(stack.meta != null) meta = stack.meta.clone();
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public ItemMeta getItemMeta() {
		if(type.isAir()) return null;
		return meta != null ? meta.clone() : new StandInItemMeta();
	}

	public boolean hasItemMeta() {
		return meta != null && !meta.isEmpty();
	}

	/**
	 * Always returns true here and casts to StandInItemMeta; Bukkit returns false when the meta
	 * cannot be applied to the item.
	 */
	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta == null ? null : ((StandInItemMeta) itemMeta).clone();
		return true;
	}

	public boolean containsEnchantment(Enchantment enchantment) {
		return meta != null && meta.hasEnchant(enchantment);
	}

	public int getEnchantmentLevel(Enchantment enchantment) {
		return meta == null ? 0 : meta.getEnchantLevel(enchantment);
	}

	public boolean isSimilar(ItemStack stack) {
		if(stack == null) return false;
		if(stack == this) return true;
		return type == stack.type && Objects.equals(hasItemMeta() ? meta : null, stack.hasItemMeta() ? stack.meta : null);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemStack && amount == ((ItemStack) obj).amount && isSimilar((ItemStack) obj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, hasItemMeta() ? meta : null);
	}

	/** The whole stack as bytes (Paper's item encoding): material, amount and meta; equal stacks give equal bytes. */
	public byte[] serializeAsBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeUTF(type.name());
			out.writeInt(amount);
			out.writeBoolean(hasItemMeta());
			if(hasItemMeta()) meta.write(out);
		}catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	public static ItemStack deserializeBytes(byte[] bytes) {
		try(DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
			ItemStack stack = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
			if(in.readBoolean()) stack.meta = StandInItemMeta.read(in);
			return stack;
		}catch (IOException e) {
			throw new IllegalArgumentException("Not an encoded item stack", e);
		}
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(this);
	}

	@Override
	public String toString() {
		return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
	}
}
