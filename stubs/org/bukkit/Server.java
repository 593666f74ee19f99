/* Stand-in for the Bukkit API (no server can be had here): the server, held in memory and driven by org.bukkit.host.Host. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	private final List<String> log = new ArrayList<>();
	private final Logger logger = Logger.getAnonymousLogger();
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<UUID, Player> players = new LinkedHashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private final List<BossBar> bossBars = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final List<Recipe> recipes = new ArrayList<>();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	public Server() {
		// A few of the game's built-in crafting and smelting recipes (the stand-in knows only the ones used here).
		recipes.add(new ShapedRecipe(NamespacedKey.minecraft("iron_pickaxe"), new ItemStack(Material.IRON_PICKAXE)).shape("III", " S ", " S ")
				.setIngredient('I', Material.IRON_INGOT).setIngredient('S', Material.STICK));
		recipes.add(new FurnaceRecipe(NamespacedKey.minecraft("iron_ingot_from_smelting_raw_iron"), new ItemStack(Material.IRON_INGOT), Material.RAW_IRON, 0.7f, 200));
		recipes.add(new FurnaceRecipe(NamespacedKey.minecraft("gold_ingot_from_smelting_raw_gold"), new ItemStack(Material.GOLD_INGOT), Material.RAW_GOLD, 1.0f, 200));
		recipes.add(new FurnaceRecipe(NamespacedKey.minecraft("glass"), new ItemStack(Material.GLASS), Material.SAND, 0.1f, 200));
		recipes.add(new FurnaceRecipe(NamespacedKey.minecraft("stone"), new ItemStack(Material.STONE), Material.COBBLESTONE, 0.1f, 200));
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord r) {
				String line = r.getMessage();
				if(r.getThrown() != null) {
					java.io.StringWriter w = new java.io.StringWriter();
					r.getThrown().printStackTrace(new java.io.PrintWriter(w));
					line += "\n" + w;
				}
				log.add(line);
				System.out.println("[" + r.getLevel() + "] " + line);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	/** Stand-in: every line logged so far. */
	public List<String> getLog() {
		return log;
	}

	public Logger getLogger() {
		return logger;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public String getBukkitVersion() {
		return "1.21.10-R0.1-SNAPSHOT";
	}

	public int getViewDistance() {
		return 10;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	/** Stand-in: disables a plug-in as a server does (onDisable, then its tasks, listeners, services and chunk tickets go). */
	public void disablePlugin(Plugin plugin) {
		if(!plugin.isEnabled()) return;
		plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
		try {
			((JavaPlugin) plugin).setEnabled(false);
		}catch (Throwable e) {
			logger.log(Level.SEVERE, plugin.getDescription().getFullName() + " failed to disable", e);
		}
		scheduler.cancelTasks(plugin);
		pluginManager.unregister(plugin);
		servicesManager.unregisterAll(plugin);
		for(World w : worlds.values()) {
			for(Chunk c : w.getLoadedChunks()) c.removePluginChunkTicket(plugin);
		}
	}

	// ---- worlds ----

	/** Stand-in: adds a world. */
	public void addWorld(World world) {
		worlds.put(world.getName(), world);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	/** Stand-in: every entity of every world that is not a player (worlds filter it). */
	public List<Entity> getAllEntities() {
		return entities;
	}

	// ---- players ----

	/** Stand-in: a player comes online (the host fires the join event). */
	public void addPlayer(Player player) {
		players.put(player.getUniqueId(), player);
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	public Player getPlayer(UUID id) {
		return players.get(id);
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player p = players.get(id);
		if(p != null) return p;
		return new OfflinePlayer() {
			@Override
			public UUID getUniqueId() {
				return id;
			}

			@Override
			public String getName() {
				return null;
			}

			@Override
			public boolean isOnline() {
				return false;
			}

			@Override
			public Player getPlayer() {
				return null;
			}

			@Override
			public boolean isOp() {
				return false;
			}
		};
	}

	// ---- factories ----

	public Inventory createInventory(InventoryHolder holder, int size) {
		return new Inventory(holder, size, "Chest");
	}

	public Inventory createInventory(InventoryHolder holder, int size, String title) {
		return new Inventory(holder, size, title);
	}

	public Inventory createInventory(InventoryHolder holder, InventoryType type) {
		return new Inventory(holder, type);
	}

	public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
		BossBar bar = new BossBar(title, color, style);
		bossBars.add(bar);
		return bar;
	}

	/** Stand-in: the visible boss bars that player's screen shows. */
	public List<BossBar> getBossBars(Player p) {
		List<BossBar> shown = new ArrayList<>();
		for(BossBar bar : bossBars) {
			if(bar.isVisible() && bar.getPlayers().contains(p)) shown.add(bar);
		}
		return shown;
	}

	// ---- recipes ----

	public List<Recipe> getRecipesFor(ItemStack result) {
		List<Recipe> list = new ArrayList<>();
		for(Recipe r : recipes) {
			if(r.getResult().getType() == result.getType()) list.add(r);
		}
		return list;
	}

	public Iterator<Recipe> recipeIterator() {
		return recipes.iterator();
	}
}
