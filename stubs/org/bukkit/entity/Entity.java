/* Stand-in for the Bukkit API (no server can be had here): an entity held in memory by its world. */
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataStore;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public class Entity implements Metadatable, PersistentDataHolder {

	private final EntityType type;
	protected UUID uuid = UUID.randomUUID();
	private Location location;
	private Vector velocity = new Vector();
	private boolean removed, glowing, customNameVisible, gravity = true, persistent = true, visibleByDefault = true;
	private String customName;
	private final PersistentDataContainer pdc = new PersistentDataContainer();
	private final MetadataStore metadata = new MetadataStore();

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location.clone();
	}

	/** Stand-in factory for the worlds: a new entity of that type (not yet in the world). */
	public static Entity create(EntityType type, Location location) {
		try {
			return type.getEntityClass().getConstructor(EntityType.class, Location.class).newInstance(type, location);
		}catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create " + type, e);
		}
	}

	/** Stand-in factory for World.spawn(Location, Class). */
	public static <T extends Entity> T create(Class<T> cls, Location location) {
		for(EntityType type : EntityType.values()) {
			if(type.getEntityClass() == cls) return cls.cast(create(type, location));
		}
		for(EntityType type : EntityType.values()) {
			if(cls.isAssignableFrom(type.getEntityClass())) return cls.cast(create(type, location));
		}
		throw new IllegalArgumentException("no entity type for " + cls);
	}

	public EntityType getType() {
		return type;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		if(removed) return false;
		location = to.clone();
		return true;
	}

	public void setRotation(float yaw, float pitch) {
		location.setYaw(yaw);
		location.setPitch(pitch);
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
	}

	public void remove() {
		removed = true;
	}

	public boolean isDead() {
		return removed;
	}

	public boolean isValid() {
		return !isDead();
	}

	public String getName() {
		// Without a custom name this gives the enum constant, such as ZOMBIE, where the server
		// gives the type's readable name.
		return customName != null ? customName : type.name();
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public boolean isCustomNameVisible() {
		return customNameVisible;
	}

	public void setCustomNameVisible(boolean visible) {
		this.customNameVisible = visible;
	}

	public boolean isGlowing() {
		return glowing;
	}

	public void setGlowing(boolean glowing) {
		this.glowing = glowing;
	}

	/**
	 * Gravity and velocity are only stored here; nothing moves an entity but teleport, while the
	 * server moves it each tick.
	 */
	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isVisibleByDefault() {
		return visibleByDefault;
	}

	public void setVisibleByDefault(boolean visible) {
		this.visibleByDefault = visible;
	}

	public void sendMessage(String message) {
	}

	@Override
	public PersistentDataContainer getPersistentDataContainer() {
		return pdc;
	}

	@Override
	public void setMetadata(String key, MetadataValue value) {
		metadata.setMetadata(key, value);
	}

	@Override
	public List<MetadataValue> getMetadata(String key) {
		return metadata.getMetadata(key);
	}

	@Override
	public boolean hasMetadata(String key) {
		return metadata.hasMetadata(key);
	}

	protected void callEvent(org.bukkit.event.Event event) {
		Bukkit.getPluginManager().callEvent(event);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + type + "," + uuid + "}";
	}
}
