/* Stand-in for the Bukkit API (no server can be had here): a player; records the messages it receives (sounds and particles reach no client). */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements OfflinePlayer {

	private final List<String> messages = new ArrayList<>();
	private final Set<UUID> shown = new HashSet<>();
	private boolean sneaking;
	private int foodLevel = 20;
	private float exp;

	/** Stand-in: a player joining with an offline-mode UUID (the same on every run). */
	public Player(String name, Location location) {
		super(EntityType.PLAYER, location, name);
		uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public Player getPlayer() {
		return this;
	}

	public String getDisplayName() {
		return getName();
	}

	/** Stand-in: nobody leaves, so a joined player stays online. */
	@Override
	public boolean isOnline() {
		return true;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
	}

	/** Stand-in: every chat line this player was sent. */
	public List<String> getMessages() {
		return messages;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
	}

	public void playSound(Entity entity, Sound sound, float volume, float pitch) {
	}

	public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
	}

	public void sendBlockChange(Location location, BlockData data) {
	}

	public void showEntity(Plugin plugin, Entity entity) {
		shown.add(entity.getUniqueId());
	}

	public boolean canSee(Entity entity) {
		return entity.isVisibleByDefault() || shown.contains(entity.getUniqueId());
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public float getExp() {
		return exp;
	}

	public void setExp(float exp) {
		if(exp < 0 || exp > 1) throw new IllegalArgumentException("Experience progress " + exp + " is outside 0..1");
		this.exp = exp;
	}

	@Override
	protected void die() {
		List<ItemStack> drops = new ArrayList<>();
		for(ItemStack stack : getInventory().getContents()) {
			if(stack != null) drops.add(stack);
		}
		// Dropped experience is fixed at 0, where the server derives it from the player's level.
		PlayerDeathEvent event = new PlayerDeathEvent(this, drops, 0, getName() + " died");
		callEvent(event);
		getInventory().clear();
		dropAll(event.getDrops());
	}
}
