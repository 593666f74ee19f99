/* Stand-in for a Minecraft server (none can be had here): boots the in-memory server, loads the plug-in from
 * plugin.yml, advances time, and does what a client does with blocks (joining, placing, clicking, breaking). */
package org.bukkit.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.block.data.type.Slab;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {
	private static final Set<Material> REPLACEABLE = Set.of(Material.AIR, Material.CAVE_AIR, Material.WATER, Material.LAVA, Material.SHORT_GRASS,
			Material.TALL_GRASS, Material.FERN, Material.DEAD_BUSH, Material.SEAGRASS, Material.VINE, Material.FIRE, Material.SOUL_FIRE, Material.LIGHT);
	private static final Map<Material, Material> PLANTED = Map.of(Material.REDSTONE, Material.REDSTONE_WIRE, Material.WHEAT_SEEDS, Material.WHEAT,
			Material.CARROT, Material.CARROTS, Material.POTATO, Material.POTATOES, Material.BEETROOT_SEEDS, Material.BEETROOTS, Material.MELON_SEEDS,
			Material.MELON_STEM, Material.PUMPKIN_SEEDS, Material.PUMPKIN_STEM, Material.TORCHFLOWER_SEEDS, Material.TORCHFLOWER_CROP, Material.PITCHER_POD,
			Material.PITCHER_CROP);
	private final File serverDir;
	private final Server server = new Server();
	private JavaPlugin plugin;

	private Host(File serverDir) {
		this.serverDir = serverDir;
	}

	/** A new in-memory server (Bukkit.getServer() answers it) with one flat world "world". */
	public static Host boot(File serverDir) {
		Host host = new Host(serverDir);
		Bukkit.setServer(host.server);
		host.createWorld("world");
		return host;
	}

	public World world() {
		return server.getWorld("world");
	}

	/** Another flat world; its spawn chunks load and WorldLoadEvent fires. */
	public World createWorld(String name) {
		World world = new World(name, World.Environment.NORMAL);
		server.addWorld(world);
		for(int x = -2; x <= 2; x++) {
			for(int z = -2; z <= 2; z++) world.getChunkAt(x, z).load();
		}
		Bukkit.getPluginManager().callEvent(new WorldLoadEvent(world));
		return world;
	}

	/** An optional plug-in that is present and enabled; "Vault" also registers an in-memory economy. */
	public Plugin addPlugin(String name) {
		JavaPlugin p = new JavaPlugin() {
		};
		p.init(server, new PluginDescriptionFile(name, "1.0", p.getClass().getName()), new File(serverDir, "plugins/" + name));
		server.getPluginManager().addPlugin(p);
		p.setEnabled(true);
		if(name.equals("Vault")) server.getServicesManager().register(Economy.class, new Economy(), p, ServicePriority.Normal);
		return p;
	}

	/** Loads plugin.yml's main class from the class path and enables it (its config.yml is saved first if absent). */
	public JavaPlugin enable() {
		return enable(Host.class.getClassLoader());
	}

	private JavaPlugin enable(ClassLoader loader) {
		try(InputStream in = loader.getResourceAsStream("plugin.yml")) {
			PluginDescriptionFile desc = new PluginDescriptionFile(in);
			plugin = (JavaPlugin) Class.forName(desc.getMain(), true, loader).getDeclaredConstructor().newInstance();
			plugin.init(server, desc, new File(serverDir, "plugins/" + desc.getName()));
		}catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("cannot load the plug-in", e);
		}
		server.getPluginManager().addPlugin(plugin);
		// A real server leaves saving config.yml to the plug-in itself; here it is written out
		// before onLoad whenever the jar carries that resource.
		if(plugin.getResource("config.yml") != null) plugin.saveDefaultConfig();
		plugin.onLoad();
		plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
		try {
			plugin.setEnabled(true);
		}catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, plugin.getDescription().getFullName() + " failed to enable", e);
		}
		return plugin;
	}

	/** onDisable, then its tasks are cancelled and its listeners unregistered. */
	public void disable() {
		server.disablePlugin(plugin);
	}

	/** Disables and enables the plug-in again with its own classes (com.MT.*) loaded afresh, as a server restart. */
	public JavaPlugin restart() {
		// The same Server object carries on, so worlds, online players and entities survive,
		// unlike a real restart.
		disable();
		ClassLoader parent = Host.class.getClassLoader();
		return enable(new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only classes under com.MT. are defined again; every other class, with its static
				// fields, is shared with the run before, unlike a fresh server process.
				if(!name.startsWith("com.MT.")) return super.loadClass(name, resolve);
				synchronized(getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if(c == null) {
						try(InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
							if(in == null) throw new ClassNotFoundException(name);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							in.transferTo(bytes);
							c = defineClass(name, bytes.toByteArray(), 0, bytes.size());
						}catch (IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					if(resolve) resolveClass(c);
					return c;
				}
			}
		});
	}

	/** Advances time tick by tick: due tasks run, then every world ticks (time, chunk loading). */
	public void tick(int ticks) {
		for(int i = 0; i < ticks; i++) {
			server.getScheduler().heartbeat();
			for(World w : server.getWorlds()) w.tick();
			server.getAllEntities().removeIf(e -> e.isDead());
		}
	}

	public void seconds(int s) {
		tick(20 * s);
	}

	/** A player joins there; the same name gets the same player (and inventory) back. */
	public Player join(String name, Location at) {
		Player p = new Player(name, at);
		OfflinePlayer known = server.getOfflinePlayer(p.getUniqueId());
		if(known instanceof Player) {
			p = (Player) known;
			p.teleport(at);
		}
		server.addPlayer(p);
		return p;
	}

	/** Places the held item's block against that face (BlockPlaceEvent); returns true if it stays placed. */
	public boolean place(Player p, Block against, BlockFace face) {
		ItemStack hand = p.getInventory().getItemInMainHand();
		Material type = PLANTED.getOrDefault(hand.getType(), hand.getType());
		Block target = against.getRelative(face);
		// The replaceable set is narrower than the game's, so placing into a single snow layer,
		// for example, fails here.
		if(type.isAir() || !type.isBlock() || !REPLACEABLE.contains(target.getType())) return false;
		if(Tag.CROPS.isTagged(type) && target.getRelative(BlockFace.DOWN).getType() != Material.FARMLAND) return false;
		BlockState replaced = target.getState();
		BlockData replacedData = replaced.getBlockData();
		boolean wall = face != BlockFace.UP && face != BlockFace.DOWN;
		String n = type.name();
		if(wall && (n.endsWith("TORCH") || n.endsWith("_SIGN") || n.endsWith("_HEAD"))) {
			Material onWall = Material.getMaterial(n.replace("TORCH", "WALL_TORCH").replace("_SIGN", "_WALL_SIGN").replace("_HEAD", "_WALL_HEAD"));
			if(onWall != null) type = onWall;
		}
		BlockData data = type.createBlockData();
		if(data instanceof Directional) {
			Directional d = (Directional) data;
			BlockFace facing = facingFor(type, p.getLocation(), face);
			if(d.getFaces().contains(facing)) d.setFacing(facing);
		}
		// Side faces always give a bottom slab; the game picks top or bottom there from where on
		// the face the player clicks.
		if(data instanceof Slab) ((Slab) data).setType(face == BlockFace.DOWN ? Slab.Type.TOP : Slab.Type.BOTTOM);
		if(data instanceof FaceAttachable) {
			((FaceAttachable) data).setAttachedFace(face == BlockFace.UP ? FaceAttachable.AttachedFace.FLOOR
					: face == BlockFace.DOWN ? FaceAttachable.AttachedFace.CEILING : FaceAttachable.AttachedFace.WALL);
		}
		if(data instanceof Waterlogged && replacedData.getMaterial() == Material.WATER && ((Levelled) replacedData).getLevel() == 0) {
			((Waterlogged) data).setWaterlogged(true);
		}
		World w = target.getWorld();
		w.setBlock(target.getX(), target.getY(), target.getZ(), data, null);
		if(target.getState() instanceof Chest && !p.isSneaking()) ((Chest) target.getState()).connect();
		BlockPlaceEvent event = new BlockPlaceEvent(target, replaced, against, hand, p, true, EquipmentSlot.HAND);
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled() || !event.canBuild()) {
			w.setBlock(target.getX(), target.getY(), target.getZ(), replacedData, replaced);
			return false;
		}
		if(p.getGameMode() != GameMode.CREATIVE) hand.setAmount(hand.getAmount() - 1);
		return true;
	}

	/** The facing a placed block gets from where the player looks and the face clicked. */
	private static BlockFace facingFor(Material type, Location eye, BlockFace clicked) {
		BlockFace[] horizontal = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};
		BlockFace looking = horizontal[Math.floorMod(Math.round(eye.getYaw() / 90f), 4)];
		BlockFace lookingWithPitch = eye.getPitch() > 45 ? BlockFace.DOWN : eye.getPitch() < -45 ? BlockFace.UP : looking;
		String n = type.name();
		switch(type) {
		case OBSERVER:
			return lookingWithPitch;
		case PISTON: case STICKY_PISTON: case DISPENSER: case DROPPER: case BARREL: case END_ROD: case LIGHTNING_ROD: case SHULKER_BOX:
			return lookingWithPitch.getOppositeFace();
		case HOPPER:
			return clicked == BlockFace.UP || clicked == BlockFace.DOWN ? BlockFace.DOWN : clicked.getOppositeFace();
		case LEVER: case LADDER: case TRIPWIRE_HOOK:
			return clicked;
		default:
			if(n.contains("WALL_") || n.endsWith("_BUTTON")) return clicked;
			if(n.endsWith("_STAIRS") || n.endsWith("_DOOR") || n.endsWith("_FENCE_GATE") || n.endsWith("_BED")) return looking;
			return looking.getOppositeFace();
		}
	}

	/** PlayerInteractEvent RIGHT_CLICK_BLOCK; unless cancelled a container's inventory opens. Returns !cancelled. */
	public boolean rightClick(Player p, Block b) {
		// The clicked face is always UP, whatever side of the block was hit, unlike a real client.
		PlayerInteractEvent event = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, held(p), b, BlockFace.UP, EquipmentSlot.HAND);
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled()) return false;
		BlockState state = b.getState();
		if(state instanceof Container) p.openInventory(((Container) state).getInventory());
		return true;
	}

	/** PlayerInteractEvent LEFT_CLICK_BLOCK. Returns !cancelled. */
	public boolean leftClick(Player p, Block b) {
		// Also always reports the UP face.
		PlayerInteractEvent event = new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, held(p), b, BlockFace.UP, EquipmentSlot.HAND);
		Bukkit.getPluginManager().callEvent(event);
		return !event.isCancelled();
	}

	/** PlayerInteractEvent RIGHT_CLICK_AIR with the held item. Returns !cancelled. */
	public boolean rightClickAir(Player p) {
		PlayerInteractEvent event = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, held(p), null, null, EquipmentSlot.HAND);
		Bukkit.getPluginManager().callEvent(event);
		return !event.isCancelled();
	}

	private static ItemStack held(Player p) {
		ItemStack hand = p.getInventory().getItemInMainHand();
		return hand.getType().isAir() ? null : hand;
	}

	/** BlockBreakEvent; unless cancelled the block becomes air, a container spills, and (in survival, if dropItems)
	 * its drops are spawned as items (BlockDropItemEvent). Returns !cancelled. */
	public boolean breakBlock(Player p, Block b) {
		BlockBreakEvent event = new BlockBreakEvent(b, p);
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled()) return false;
		BlockState state = b.getState();
		// A server also wears down a tool that breaks a block with hardness above zero; the held
		// item is left unchanged here.
		List<ItemStack> drops = new ArrayList<>(b.getDrops(p.getInventory().getItemInMainHand()));
		Location at = b.getLocation().add(0.5, 0.5, 0.5);
		if(state instanceof Container) {
			for(ItemStack stack : ((Container) state).getInventory().getContents()) {
				if(stack != null) b.getWorld().dropItemNaturally(at, stack);
			}
		}
		b.setType(Material.AIR);
		// No experience is dropped for the broken block, unlike a server, which spawns the break
		// event's experience.
		if(event.isDropItems() && p.getGameMode() != GameMode.CREATIVE && !drops.isEmpty()) {
			List<Item> items = new ArrayList<>();
			for(ItemStack drop : drops) items.add(b.getWorld().dropItemNaturally(at, drop));
			BlockDropItemEvent dropEvent = new BlockDropItemEvent(b, state, p, items);
			Bukkit.getPluginManager().callEvent(dropEvent);
			if(dropEvent.isCancelled()) items.forEach(Item::remove);
		}
		return true;
	}

	/** Every line the server logged (plug-in loggers, console messages). */
	public List<String> log() {
		return server.getLog();
	}
}
