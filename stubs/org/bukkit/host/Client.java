/* Stand-in for the Minecraft client (no server or client can be had here): what a player's client does, firing the events a server fires and applying the outcome unless cancelled. */
package org.bukkit.host;

import java.util.HashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Client {

	/** Clicks a raw slot of the open view (-999 = outside the window): InventoryClickEvent, then the client's outcome unless cancelled. */
	public static void click(Player p, int rawSlot, ClickType type) {
		InventoryView view = p.getOpenInventory();
		InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled() || p.getOpenInventory() != view) return;
		InventoryAction action = action(view, rawSlot, type);
		Inventory inv = view.getInventory(rawSlot);
		int slot = rawSlot < 0 ? rawSlot : view.convertSlot(rawSlot);
		ItemStack current = inv == null ? null : inv.getItem(slot);
		ItemStack cursor = p.getItemOnCursor();
		switch(action) {
		case PICKUP_ALL:
		case SWAP_WITH_CURSOR:
			p.setItemOnCursor(current);
			inv.setItem(slot, cursor);
			break;
		case PICKUP_HALF:
			ItemStack half = current.clone();
			half.setAmount((current.getAmount() + 1) / 2);
			current.setAmount(current.getAmount() - half.getAmount());
			p.setItemOnCursor(half);
			break;
		case PLACE_ALL:
		case PLACE_SOME:
		case PLACE_ONE:
			int moved = action == InventoryAction.PLACE_ONE ? 1 : Math.min(cursor.getAmount(), cursor.getMaxStackSize() - (current == null ? 0 : current.getAmount()));
			if(current == null) {
				ItemStack placed = cursor.clone();
				placed.setAmount(moved);
				inv.setItem(slot, placed);
			}else {
				current.setAmount(current.getAmount() + moved);
			}
			cursor.setAmount(cursor.getAmount() - moved);
			p.setItemOnCursor(cursor);
			break;
		case DROP_ALL_CURSOR:
		case DROP_ONE_CURSOR:
			ItemStack drop = cursor.clone();
			if(action == InventoryAction.DROP_ONE_CURSOR) drop.setAmount(1);
			cursor.setAmount(cursor.getAmount() - drop.getAmount());
			p.setItemOnCursor(cursor);
			p.getWorld().dropItem(p.getEyeLocation(), drop);
			break;
		case MOVE_TO_OTHER_INVENTORY:
			moveToOther(view, inv, slot, current);
			break;
		default:
			break;
		}
	}

	private static InventoryAction action(InventoryView view, int rawSlot, ClickType type) {
		ItemStack cursor = view.getPlayer().getItemOnCursor();
		boolean hasCursor = !cursor.getType().isAir();
		if(rawSlot < 0) {
			if(!hasCursor) return InventoryAction.NOTHING;
			return type == ClickType.LEFT ? InventoryAction.DROP_ALL_CURSOR : type == ClickType.RIGHT ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.NOTHING;
		}
		ItemStack current = view.getItem(rawSlot);
		if(type.isShiftClick()) return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
		if(type != ClickType.LEFT && type != ClickType.RIGHT) return InventoryAction.UNKNOWN;
		if(current == null) {
			if(!hasCursor) return InventoryAction.NOTHING;
			if(type == ClickType.RIGHT) return InventoryAction.PLACE_ONE;
			return cursor.getAmount() <= cursor.getMaxStackSize() ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
		}
		if(!hasCursor) return type == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
		if(!current.isSimilar(cursor)) return InventoryAction.SWAP_WITH_CURSOR;
		int room = current.getMaxStackSize() - current.getAmount();
		if(room <= 0) return InventoryAction.NOTHING;
		if(type == ClickType.RIGHT) return InventoryAction.PLACE_ONE;
		return cursor.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
	}

	/** Shift-click: into the player's inventory hotbar-first from the end, or into the top inventory from its first slot; similar stacks first. */
	private static void moveToOther(InventoryView view, Inventory from, int slot, ItemStack stack) {
		Inventory to;
		int[] order;
		if(from == view.getTopInventory() && view.getType() != InventoryType.CRAFTING) {
			to = view.getBottomInventory();
			order = new int[36];
			for(int i = 0; i < 36; i++) order[i] = i < 9 ? 8 - i : 35 - (i - 9);
		}else if(view.getType() == InventoryType.CRAFTING) {
			to = from;
			order = new int[slot < 9 ? 27 : 9];
			for(int i = 0; i < order.length; i++) order[i] = slot < 9 ? 9 + i : i;
		}else {
			to = view.getTopInventory();
			order = new int[to.getSize()];
			for(int i = 0; i < order.length; i++) order[i] = i;
		}
		int max = stack.getMaxStackSize();
		for(int i : order) {
			ItemStack there = to.getItem(i);
			if(stack.getAmount() > 0 && there != null && there.isSimilar(stack) && there.getAmount() < max) {
				int moved = Math.min(stack.getAmount(), max - there.getAmount());
				there.setAmount(there.getAmount() + moved);
				stack.setAmount(stack.getAmount() - moved);
			}
		}
		for(int i : order) {
			if(stack.getAmount() > 0 && to.getItem(i) == null) {
				to.setItem(i, stack);
				stack.setAmount(0);
			}
		}
		if(stack.getAmount() <= 0) from.setItem(slot, null);
	}

	/** Closes the player's open inventory (InventoryCloseEvent). */
	public static void close(Player p) {
		p.closeInventory();
	}

	/** The player types a chat line: AsyncPlayerChatEvent (fired synchronously here); unless cancelled every recipient receives "<name> message". */
	public static void chat(Player p, String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, message, new HashSet<>(Bukkit.getOnlinePlayers()));
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled()) return;
		String line = String.format(event.getFormat(), p.getDisplayName(), event.getMessage());
		Bukkit.getLogger().info(line);
		for(Player recipient : event.getRecipients()) recipient.sendMessage(line);
	}

	/** The damager hits the victim: EntityDamageByEntityEvent; unless cancelled the victim is damaged (and may die). */
	public static void attack(Entity damager, Entity victim, double damage) {
		if(victim instanceof LivingEntity) {
			((LivingEntity) victim).damage(damage, damager);
		}else {
			Bukkit.getPluginManager().callEvent(new EntityDamageByEntityEvent(damager, victim, damage));
		}
	}

	/** Stand-in: the player eats/drinks the item in the main hand (PlayerItemConsumeEvent); one is used up unless cancelled. */
	public static boolean consume(Player p) {
		ItemStack hand = p.getInventory().getItemInMainHand();
		if(hand.getType().isAir()) return false;
		PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(p, hand.clone(), EquipmentSlot.HAND);
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled()) return false;
		// Always one item is used up; the bowl, bottle or bucket the game hands back is not given
		// here.
		hand.setAmount(hand.getAmount() - 1);
		return true;
	}

	/** Stand-in: the player shears the sheep with the shears in the main hand (PlayerShearEntityEvent); unless cancelled it drops the event's drops (white wool). */
	public static boolean shear(Player p, Sheep sheep) {
		ItemStack hand = p.getInventory().getItemInMainHand();
		if(hand.getType() != Material.SHEARS || sheep.isSheared()) return false;
		// Always one white wool, and the shears take no wear; the game drops one to three wool of
		// the sheep's colour.
		PlayerShearEntityEvent event = new PlayerShearEntityEvent(p, sheep, List.of(new ItemStack(Material.WHITE_WOOL)));
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled()) return false;
		sheep.setSheared(true);
		for(ItemStack drop : event.getDrops()) sheep.getWorld().dropItemNaturally(sheep.getLocation(), drop);
		return true;
	}

	/** Stand-in: the player breeds two animals: the child (a baby) is born unless EntityBreedEvent or its CreatureSpawnEvent is cancelled; the child or null. */
	public static Animals breed(Player p, Animals mother, Animals father) {
		Animals child = (Animals) Entity.create(mother.getType(), mother.getLocation());
		child.setBaby();
		// Experience is fixed at 1; the game gives 1 to 7 for breeding.
		EntityBreedEvent event = new EntityBreedEvent(child, mother, father, p, p.getInventory().getItemInMainHand().clone(), 1);
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled()) return null;
		CreatureSpawnEvent spawn = new CreatureSpawnEvent(child);
		Bukkit.getPluginManager().callEvent(spawn);
		if(spawn.isCancelled()) return null;
		Bukkit.getServer().getAllEntities().add(child);
		return child;
	}
}
