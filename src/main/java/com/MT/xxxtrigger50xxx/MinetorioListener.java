/*
 * Routes Bukkit block, interaction, inventory, world, chunk, damage and pickup events to devices
 * and vanilla devices. It also holds static registries that other code shares: deviceClasses maps
 * item names to classes that are built reflectively on placement, attachingConnection lists
 * players whose clicks must bypass devices, and combatTagged holds countdowns that MineMain's
 * second loop reduces. Placement and breaking keep power-pylon upgrades up to date, interaction
 * chooses between levers, handlers inside the device and the device's inventories, and inventory
 * events guard the slots of device and module views. It also offers player-proximity checks in
 * three shapes: a sphere, a cube and a horizontal circle.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Device.PoweredState;
import com.MT.xxxtrigger50xxx.Devices.VanillaDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class MinetorioListener implements Listener {

	/**
	 * Device name to device class; every class has a (Location) constructor.
	 */
	public static HashMap<String, Class<?>> deviceClasses = new HashMap<String, Class<?>>();
	/**
	 * Players choosing connection blocks; their clicks go to the block input, not to devices.
	 */
	public static HashSet<UUID> attachingConnection = new HashSet<UUID>();
	/**
	 * Players who recently hurt another player, with the seconds left on their tag.
	 */
	public static HashMap<UUID, Integer> combatTagged = new HashMap<UUID, Integer>();
	/**
	 * Counted in calls to tickCombatTags, which the once-a-second loop makes; a tag of 30 is
	 * removed on the 30th call, so it lasts about 30 seconds.
	 */
	private static final int combatTagSeconds = 30;

	/**
	 * Compares squared distances, so a distance of 10 checks against 100; only players in loc's
	 * world are considered.
	 */
	public static List<Player> getNearbyPlayers(Location loc, double distance) {
		List<Player> players = new ArrayList<Player>();
		for(Player player : loc.getWorld().getPlayers()) {
			if(player.getLocation().distanceSquared(loc) <= distance * distance) players.add(player);
		}
		return players;
	}

	/**
	 * Within the distance on every axis (a cube).
	 */
	public static boolean isPlayerWithinCubeRange(Location loc, int distance) {
		for(Player player : loc.getWorld().getPlayers()) {
			Location p = player.getLocation();
			if(Math.abs(p.getX() - loc.getX()) <= distance && Math.abs(p.getY() - loc.getY()) <= distance
					&& Math.abs(p.getZ() - loc.getZ()) <= distance) return true;
		}
		return false;
	}

	/**
	 * Within the distance horizontally, at any height.
	 */
	public static boolean isPlayerNearby2D(Location loc, int distance) {
		for(Player player : loc.getWorld().getPlayers()) {
			double dx = player.getLocation().getX() - loc.getX();
			double dz = player.getLocation().getZ() - loc.getZ();
			if(dx * dx + dz * dz <= distance * distance) return true;
		}
		return false;
	}

	public static void tickCombatTags() {
		// An explicit iterator lets expired entries be removed while looping; entries at 1 or
		// below are dropped, and the rest are reduced by one.
		Iterator<Map.Entry<UUID, Integer>> it = combatTagged.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<UUID, Integer> entry = it.next();
			if(entry.getValue() <= 1) it.remove();
			else entry.setValue(entry.getValue() - 1);
		}
	}

	/**
	 * The device name an item places; null for other items.
	 */
	private static String getDeviceName(ItemStack stack) {
		// Returns the first name, in the map's iteration order, whose isDeviceStack check matches.
		for(String name : deviceClasses.keySet()) {
			if(Device.isDeviceStack(stack, name)) return name;
		}
		return null;
	}

	@EventHandler(ignoreCancelled = true)
	public void onPlace(BlockPlaceEvent event) {
		Block block = event.getBlockPlaced();
		// Runs for every placed block, including blocks that are not devices.
		Device.updatePowerPylonUpgrade(block.getLocation());
		String name = getDeviceName(event.getItemInHand());
		if(name == null) return;
		Device device;
		try {
			// Each registered class needs a public constructor taking a Location; if reflection
			// fails, the placement is cancelled and logged, so no block is left without a device.
			device = (Device) deviceClasses.get(name).getConstructor(Location.class).newInstance(block.getLocation());
		}catch(ReflectiveOperationException e) {
			event.setCancelled(true);
			MineMain.getPlugin().getLogger().warning("Could not create " + name + ": " + e);
			return;
		}
		// Device items may be heads; the block must be the device's own material.
		if(block.getType() != device.getMaterial()) {
			block.setType(device.getMaterial());
		}
		device.setPlacerUUID(event.getPlayer().getUniqueId().toString());
		// Creation, then the first compute, then the crowding update of nearby devices, in that
		// order.
		device.onCreate(true);
		device.compute();
		Device.updateCrowdingDevices(device);
	}

	@EventHandler(ignoreCancelled = true)
	public void onBreak(BlockBreakEvent event) {
		Block block = event.getBlock();
		Player player = event.getPlayer();
		Device device = Device.getDevice(block);
		if(device != null) {
			if(!device.isAuthorized(player)) {
				event.setCancelled(true);
				MineUtil.sendWarning(player, "You do not have permission to break this device.");
				return;
			}
			// Vanilla block drops are suppressed; breakDevice drops the device item instead.
			event.setDropItems(false);
			breakDevice(device);
		}else if(VanillaDevice.isVanillaDevice(block.getLocation())) {
			VanillaDevice vd = VanillaDevice.getVanillaDevice(block.getLocation());
			// Contents are copied into the real block before the record is removed, so the block's
			// normal drops include them.
			vd.flashToPhysicalInventory();
			vd.removeVanillaDevice();
		}
		Device.updatePowerPylonUpgrade(block.getLocation());
	}

	/**
	 * Tears the device down and drops its contents and its item where it stood.
	 */
	private static void breakDevice(Device device) {
		// Hooks, cleanup, dropping contents, removing icons and removing the device run in this
		// order; the item drops at the centre of the block by adding half a block on each axis.
		Location loc = device.getLocation();
		device.onDeviceRemove();
		device.cleanup();
		device.dropInventory();
		device.iconCleanup();
		device.removeDevice();
		loc.getWorld().dropItemNaturally(loc.add(0.5, 0.5, 0.5), device.getDeviceStack());
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		Block block = event.getClickedBlock();
		// Bukkit fires this event once for each hand, so only the main-hand call is handled.
		if(block == null || event.getHand() == EquipmentSlot.OFF_HAND) return;
		if(attachingConnection.contains(player.getUniqueId())) return;
		Action action = event.getAction();

		// A lever toggles the device it hangs on: ON becomes OFF_MANUAL, and any other state
		// becomes ON. The event is never cancelled here, so the lever still flips.
		if(action == Action.RIGHT_CLICK_BLOCK && block.getType() == Material.LEVER) {
			Device device = Device.getDevice(getAttachedBlock(block));
			if(device != null && device.isAuthorized(player)) {
				device.setPoweredState(device.getPoweredState() == PoweredState.ON ? PoweredState.OFF_MANUAL : PoweredState.ON);
				MineUtil.sendMessage(player, device.getName() + ": " + device.getPoweredStateString());
			}
			return;
		}

		Device device = Device.getDevice(block);
		if(device == null) {
			if(action == Action.RIGHT_CLICK_BLOCK && VanillaDevice.isVanillaDevice(block.getLocation())) {
				VanillaDevice vd = VanillaDevice.getVanillaDevice(block.getLocation());
				// Only fully virtual vanilla devices open the plug-in's inventory instead of the
				// block's own.
				if(vd.fullVirtual) {
					event.setCancelled(true);
					player.openInventory(vd.getInventory());
				}
			}
			return;
		}
		if(action == Action.LEFT_CLICK_BLOCK) {
			if(device.onLeftClick(event)) event.setCancelled(true);
			return;
		}
		if(action != Action.RIGHT_CLICK_BLOCK) return;

		ItemStack hand = event.getItem();
		// A copper cable in hand gives the device's wire handler the first chance at the click.
		if(hand != null && MineItems.isIndustrialItem(hand, "Copper Cable") && device.onWireRightClick(event)) {
			event.setCancelled(true);
			return;
		}
		if(device.onRightClick(event)) {
			event.setCancelled(true);
			return;
		}
		// Sneaking opens the module inventory when the device has module slots and the player is
		// authorized.
		if(player.isSneaking()) {
			if(device.getModuleSlots() > 0 && device.isAuthorized(player)) {
				event.setCancelled(true);
				device.openModuleInventory(player);
				return;
			}
			// Sneaking with a block places it against the device.
			if(hand != null && hand.getType().isBlock()) return;
		}
		// Cancelled before the checks below, so even devices without an inventory do not open a
		// vanilla container.
		event.setCancelled(true);
		if(!device.isUseUI() && !device.isOpenable()) return;
		if(!device.isAuthorized(player)) {
			MineUtil.sendWarning(player, "You do not have permission to use this device.");
			return;
		}
		device.openDeviceInventory(player);
	}

	/**
	 * The block a lever hangs on: below it on a floor, above it on a ceiling, behind it on a wall.
	 */
	private static Block getAttachedBlock(Block lever) {
		BlockData data = lever.getBlockData();
		if(data instanceof FaceAttachable) {
			FaceAttachable.AttachedFace face = ((FaceAttachable) data).getAttachedFace();
			if(face == FaceAttachable.AttachedFace.FLOOR) return lever.getRelative(BlockFace.DOWN);
			if(face == FaceAttachable.AttachedFace.CEILING) return lever.getRelative(BlockFace.UP);
		}
		// A wall lever facing NORTH hangs on the block to its SOUTH; data that is neither kind
		// falls back to the block below.
		if(data instanceof Directional) return lever.getRelative(((Directional) data).getFacing().getOppositeFace());
		return lever.getRelative(BlockFace.DOWN);
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		int raw = event.getRawSlot();
		// Raw slots from 0 to size minus 1 belong to the top inventory; clicks outside the window
		// have a negative raw slot and count as bottom.
		boolean top = raw >= 0 && raw < event.getView().getTopInventory().getSize();
		Device moduleDevice = Device.viewingModuleInventory.get(event.getWhoClicked().getUniqueId());
		if(moduleDevice != null && isModuleView(event.getView().getTitle())) {
			// Only the open module slots of the middle row take items.
			if(top && (raw < 9 || raw >= 9 + moduleDevice.getModuleSlots())) event.setCancelled(true);
			return;
		}
		if(!top) return;
		Device device = Device.getDevice(event.getView().getTopInventory());
		if(device == null) return;
		// Locked slots are cancelled, but the device still receives the click so buttons can
		// react.
		if(!device.isClickableSlot(event.getSlot())) event.setCancelled(true);
		device.onUIClick(event);
	}

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		UUID uuid = event.getPlayer().getUniqueId();
		Device device = Device.viewingModuleInventory.get(uuid);
		if(device != null && isModuleView(event.getView().getTitle())) {
			// Modules are read back from the closing inventory before the player leaves the
			// viewing map.
			device.updateModules(event.getInventory());
			Device.viewingModuleInventory.remove(uuid);
		}
	}

	private static boolean isModuleView(String title) {
		return title != null && title.endsWith(" (Modules)");
	}

	@EventHandler
	public void onWorldLoad(WorldLoadEvent event) {
		// Device matches pollution-free worlds by World.toString().
		if(MineMain.disabledPollutionWorlds.contains(event.getWorld().getName())) {
			MineMain.disabledPollutionWorlds.add(event.getWorld().toString());
		}
		// Removed from the map so each world's waiting devices are loaded and rebuilt only once.
		HashSet<Device> pending = Device.pendingDevices.remove(event.getWorld().getName());
		if(pending == null) return;
		for(Device device : pending) {
			device.loadDevice();
			device.recreatePhysicalForm();
		}
	}

	@EventHandler
	public void onChunkLoad(ChunkLoadEvent event) {
		VanillaDevice.handeChunkLoad(event);
	}

	@EventHandler
	public void onChunkUnload(ChunkUnloadEvent event) {
		VanillaDevice.handleChunkUnload(event);
	}

	@EventHandler(ignoreCancelled = true)
	public void onDamage(EntityDamageByEntityEvent event) {
		if(!(event.getEntity() instanceof Player)) return;
		Entity damager = event.getDamager();
		// A player's arrow counts as that player's hit, but projectiles with "MT Turret" metadata
		// are left attributed to the projectile.
		if(damager instanceof Projectile && !damager.hasMetadata("MT Turret") && ((Projectile) damager).getShooter() instanceof Player) {
			damager = (Player) ((Projectile) damager).getShooter();
		}
		if(damager instanceof Player && damager != event.getEntity()) {
			// A new hit resets the tag to the full 30 seconds; players who hurt themselves are not
			// tagged.
			combatTagged.put(damager.getUniqueId(), combatTagSeconds);
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onPickup(EntityPickupItemEvent event) {
		if(isIcon(event.getItem())) event.setCancelled(true);
	}

	private static boolean isIcon(Item item) {
		return item.hasMetadata(MineMain.noPickupMetaValue) || item.getPersistentDataContainer().has(Device.iconStackKey, PersistentDataType.BOOLEAN);
	}
}
