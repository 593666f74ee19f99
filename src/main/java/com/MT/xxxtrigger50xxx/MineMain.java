/*
 * Bukkit plug-in entry point that loads config.yml into static fields shared across the plug-in,
 * hooks optional plug-ins, and drives a once-a-second server loop. onEnable runs in a fixed order:
 * set the instance and settings, detect WorldGuard, RoseStacker and Vault, then load saved data.
 * Next it registers device types, loads and recreates devices, registers listeners and finally
 * schedules the repeating tasks. secondTick advances grids, pollution, distances, every live
 * device, saving, combat tags and lidded vanilla devices, then posts a ServerTimeUpdate carrying
 * the seconds count. Storyteller turns that same count into wind and geothermal levels, and
 * onDisable stores devices, removes display entities and saves.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.Saveable;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.BatteryBank;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.CrudeBattery;
import com.MT.xxxtrigger50xxx.Devices.Defense.LaserTurret;
import com.MT.xxxtrigger50xxx.Devices.Defense.TurretController;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.DeviceDataBase;
import com.MT.xxxtrigger50xxx.Devices.DeviceDistanceHandler;
import com.MT.xxxtrigger50xxx.Devices.Generators.Centrifuge;
import com.MT.xxxtrigger50xxx.Devices.Generators.GeothermalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeatExchanger;
import com.MT.xxxtrigger50xxx.Devices.Generators.MoonlightPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.NuclearReactor;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.TidalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.WindTurbine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.PowerPylonMk2;
import com.MT.xxxtrigger50xxx.Devices.PowerSubstation;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.RegionPylon;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoPad;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoRocket;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ParticleCollector;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.Devices.Utility.Billboard;
import com.MT.xxxtrigger50xxx.Devices.Utility.ChunkLoader;
import com.MT.xxxtrigger50xxx.Devices.Utility.Exporter;
import com.MT.xxxtrigger50xxx.Devices.Utility.Importer;
import com.MT.xxxtrigger50xxx.Devices.Utility.MaintenanceStation;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerBreaker;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerProvider;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerReceiver;
import com.MT.xxxtrigger50xxx.Devices.Utility.Recycler;
import com.MT.xxxtrigger50xxx.Devices.Utility.RedstoneEmitter;
import com.MT.xxxtrigger50xxx.Devices.Utility.SolarMirror;
import com.MT.xxxtrigger50xxx.Devices.VanillaDevice;
import com.MT.xxxtrigger50xxx.PluginSupport.PlexMapSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.RoseStackerSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.SimpleElevatorsSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.WorldGuardSupport;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Radiation.RadiationDataBase;
import com.MT.xxxtrigger50xxx.Radiation.RadiationListener;
import com.MT.xxxtrigger50xxx.Radiation.RadiationSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Lidded;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class MineMain extends JavaPlugin {

	/**
	 * Set at the start of onEnable; before that, getPlugin returns null.
	 */
	private static MineMain plugin;
	/**
	 * Stays null when Vault is not enabled or no economy provider is registered, so callers must
	 * check for null.
	 */
	private static Economy economy;
	private static boolean powerSystem = true;
	/**
	 * Remembered from onEnable so that onDisable only calls disablePlex when the map plug-in was
	 * hooked.
	 */
	private static boolean usingPlex = false;

	/**
	 * Filled by loadSettings, except usingWorldGuard and usingRoseStacker, which onEnable sets
	 * right after it; registerDevices reads usingWorldGuard, so that assignment must come first.
	 */
	public static boolean useDeviceTextIcons, devicesDisableOffline, requireLoadedChunks, usePollution, hasAnyNoPollution, useUpkeep,
		useDeviceHeads, prettyDevices, usePeriodicSaving, useVanillaRecycing, useRegionPylons, testServer,
		usingWorldGuard, usingRoseStacker, is1218AndBelow;
	public static int chunkViewDistance, nearDistance, closeDistance, farDistance, distantDistance, maxChunkLoaderRadius, SETeleportcost;
	public static double pollutionMP, taxMin, taxPCT;
	/**
	 * Holds the configured world names plus, for worlds already loaded, their World.toString()
	 * forms; onWorldLoad adds the second form for worlds that load later.
	 */
	public static Collection<String> disabledPollutionWorlds = new HashSet<String>();
	/**
	 * Null when "Tax Collector" is blank or missing.
	 */
	public static UUID taxCollector;
	/**
	 * Metadata key that the listener's pickup handler checks to stop items being picked up.
	 */
	public static final String noPickupMetaValue = "MT_NO_PICKUP";

	/**
	 * Created on every enable; not available before onEnable reaches it.
	 */
	public static PowerGrid freePower;
	public static final Version version = new Version();
	public static final Storyteller storyteller = new Storyteller();

	/**
	 * Seconds counted by the once-a-second loop since enable; sent with ServerTimeUpdate.
	 */
	private static long serverSeconds = 0;

	public static MineMain getPlugin() {
		return plugin;
	}

	public static Economy getEconomy() {
		return economy;
	}

	public static boolean usingPowerSystem() {
		return powerSystem;
	}

	public static String getBanner() {
		return ChatColor.GOLD + "" + ChatColor.BOLD + "[MT] ";
	}

	@Override
	public void onLoad() {
		// onLoad runs before any plug-in is enabled, which is when WorldGuard still accepts new
		// custom flags.
		if(getServer().getPluginManager().getPlugin("WorldGuard") != null) WorldGuardSupport.registerFlag();
	}

	@Override
	public void onEnable() {
		// Device and RadiationListener read the plug-in and its config in their static initialisers.
		plugin = this;
		// Writes the bundled config.yml only when none exists on disk, so user edits are kept.
		saveDefaultConfig();
		loadSettings(getConfig());

		PluginManager pm = Bukkit.getPluginManager();
		usingWorldGuard = pm.isPluginEnabled("WorldGuard");
		usingRoseStacker = pm.isPluginEnabled("RoseStacker");
		// Cleared first so that a reload without Vault does not keep a provider from the previous
		// run.
		economy = null;
		if(pm.isPluginEnabled("Vault")) {
			RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
			if(rsp != null) economy = rsp.getProvider();
		}
		freePower = PowerGrid.createFreePowerGrid();

		Saveable.loadAll(this);
		DeviceDataBase.enable();
		RadiationDataBase.enable();
		RadiationSource.initConfig(this);
		Device.registerUpkeepDevices(getConfig().getStringList("Upkeep Devices"));
		// Capped by the chunk view distance: a configured 200 with "Chunk View Distance" 128 gives
		// 128.
		Device.adjustedHeadViewDistance = Math.min(getConfig().getInt("Head View Distance"), chunkViewDistance);
		// Upper-cased so "display" works; a name that matches no VisualType makes valueOf throw
		// and aborts the enable.
		Device.visualType = Device.VisualType.valueOf(getConfig().getString("Visual Type", "DISPLAY").toUpperCase());
		Device.consoleSaveLogging = getConfig().getBoolean("Console Save Logging");

		// Device types are registered before the saved devices are loaded and their physical forms
		// rebuilt.
		registerDevices();
		DeviceDataBase.db.loadData();
		Device.recreateAll();

		pm.registerEvents(new MinetorioListener(), this);
		pm.registerEvents(new RadiationListener(), this);
		RoseStackerSupport.loadRoseStackerSupport();
		// The elevator hook is registered only when WorldGuard is also enabled.
		if(pm.isPluginEnabled("SimpleElevators") && usingWorldGuard) {
			pm.registerEvents(new SimpleElevatorsSupport(), this);
		}
		usingPlex = pm.isPluginEnabled("Pl3xMap");
		if(usingPlex) {
			PlexMapSupport.enablePlex();
			// First run after 20 ticks, then every 1200 ticks, which is one minute at the normal
			// 20 ticks per second.
			Bukkit.getScheduler().runTaskTimer(this, PlexMapSupport::updateSuperChunks, 20L, 20L * 60);
		}

		// Reset so the Storyteller sine starts again from phase zero after a reload.
		serverSeconds = 0;
		Bukkit.getScheduler().runTaskTimer(this, this::secondTick, 20L, 20L);
		// Stale vanilla devices are flushed every 100 ticks, about every five seconds.
		Bukkit.getScheduler().runTaskTimer(this, VanillaDevice::flashAllStale, 100L, 100L);

		getLogger().info("Enabled: " + MinetorioListener.deviceClasses.size() + " device types, "
			+ Device.getDevicesREADONLY().size() + " devices loaded.");
	}

	@Override
	public void onDisable() {
		// Devices are stored before their display entities are removed and before Saveable.saveAll
		// writes everything out.
		Device.storeAll();
		MineUtil.removeDisposableEntities();
		PlayerData.hideRadBars();
		for(VanillaDevice vd : VanillaDevice.getAllVanillaDevices()) {
			// Copies each virtual inventory into the real block so its contents survive while the
			// plug-in is off.
			vd.flashToPhysicalInventory();
		}
		if(usingPlex) PlexMapSupport.disablePlex();
		Saveable.saveAll();
		getLogger().info("Disabled: " + Device.getDevicesREADONLY().size() + " devices saved.");
	}

	private void secondTick() {
		serverSeconds++;
		PowerGrid.tickAllGrids();
		SuperChunk.tickAll();
		DeviceDistanceHandler.updateDistances();
		// Iterates over a copy so that devices added or removed during a tick do not break the
		// loop; removed ones are skipped.
		for(Device device : new ArrayList<Device>(Device.getDevicesREADONLY())) {
			if(!device.isRemoved()) device.tickDeviceAction();
		}
		Device.tickSavingSystem();
		MinetorioListener.tickCombatTags();
		for(VanillaDevice vd : VanillaDevice.getAllVanillaDevices()) {
			Location loc = vd.getLocation();
			// Shifting by 4 gives chunk coordinates (block x 37 is chunk 2, x -1 is chunk -1);
			// unloaded chunks are skipped so getBlock does not load them.
			if(!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) continue;
			if(loc.getBlock().getState() instanceof Lidded) vd.tickLidded();
		}
		Bukkit.getPluginManager().callEvent(new ServerTimeUpdate(serverSeconds));
	}

	private static void loadSettings(FileConfiguration c) {
		powerSystem = c.getBoolean("Use Power System", true);
		useUpkeep = c.getBoolean("Use Upkeep");
		usePollution = c.getBoolean("Use Pollution");
		pollutionMP = c.getDouble("Pollution Multiplier", 1);
		List<String> noPollution = c.getStringList("No Pollution Worlds");
		// A new set on each call, so worlds dropped from the config stop counting.
		disabledPollutionWorlds = new HashSet<String>(noPollution);
		// Device compares World.toString(), so loaded worlds are entered in that form as well.
		for(World world : Bukkit.getWorlds()) {
			if(noPollution.contains(world.getName())) disabledPollutionWorlds.add(world.toString());
		}
		hasAnyNoPollution = !disabledPollutionWorlds.isEmpty();
		useDeviceHeads = c.getBoolean("Device Heads");
		prettyDevices = c.getBoolean("Pretty Devices");
		useDeviceTextIcons = c.getBoolean("Device Text Icons");
		chunkViewDistance = c.getInt("Chunk View Distance", 128);
		nearDistance = c.getInt("Near Distance", 16);
		closeDistance = c.getInt("Close Distance", 32);
		farDistance = c.getInt("Far Distance", 64);
		distantDistance = c.getInt("Distant Distance", 96);
		requireLoadedChunks = c.getBoolean("Require Loaded Chunks");
		devicesDisableOffline = c.getBoolean("Devices Disable Offline");
		usePeriodicSaving = c.getBoolean("Periodic Saving", true);
		useVanillaRecycing = c.getBoolean("Vanilla Recycling");
		maxChunkLoaderRadius = c.getInt("Max Chunk Loader Radius", 2);
		taxMin = c.getDouble("Tax Minimum");
		taxPCT = c.getDouble("Tax Percent");
		String collector = c.getString("Tax Collector", "");
		// A value that is not a valid UUID makes UUID.fromString throw.
		taxCollector = collector == null || collector.isEmpty() ? null : UUID.fromString(collector);
		useRegionPylons = c.getBoolean("Use Region Pylons");
		SETeleportcost = c.getInt("Elevator Power Cost");
		testServer = c.getBoolean("Test Server");
		// True for 1.21.8 and older; for example, "1.21.4-R0.1-SNAPSHOT" gives true, and
		// "1.21.10-R0.1-SNAPSHOT" gives false.
		is1218AndBelow = isVersionAtMost(Bukkit.getBukkitVersion(), 21, 8);
		storyteller.load(c);
	}

	/**
	 * Reads "1.MINOR.PATCH-..." and tells whether it is at most 1.minor.patch.
	 */
	private static boolean isVersionAtMost(String bukkitVersion, int minor, int patch) {
		// Drops everything after the first dash and splits on dots: "1.21.4-R0.1" becomes
		// ["1","21","4"], so minor is 21 and patch is 4; with limits 21 and 8, 4 <= 8 gives true.
		String[] parts = bukkitVersion.split("-")[0].split("\\.");
		int vMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		// A missing patch counts as 0, so "1.21-R0.1" reads as 1.21.0; a part that is not a number
		// makes parseInt throw.
		int vPatch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
		return vMinor < minor || (vMinor == minor && vPatch <= patch);
	}

	private static void registerDevices() {
		PowerPylon.addDevice();
		PowerPylonMk2.addDevice();
		PowerSubstation.addDevice();
		Battery2.addDevice();
		BatteryBank.addDevice();
		CrudeBattery.addDevice();
		// Region pylons exist only when WorldGuard is enabled and "Use Region Pylons" is on.
		if(usingWorldGuard && useRegionPylons) RegionPylon.addDevice();
		TurretController.addDevice();
		LaserTurret.addDevice();
		Centrifuge.addDevice();
		GeothermalGenerator.addDevice();
		NuclearReactor.addDevice();
		TidalGenerator.addDevice();
		WindTurbine.addDevice();
		SolarPanel.addDevice();
		MoonlightPanel.addDevice();
		HeatExchanger.addDevice();
		Pump.addDevice();
		OilRefinery.addDevice();
		DeepDrill.addDevice();
		ElectricFurnace.addDevice();
		Mover.addDevice();
		Belt2.addDevice();
		Lift2.addDevice();
		TrainStation.addDevice();
		Exporter.addDevice();
		ShipCore.addDevice();
		CargoPad.addDevice();
		CargoRocket.addDevice();
		ParticleCollector.addDevice();
		Billboard.addDevice();
		ChunkLoader.addDevice();
		Importer.addDevice();
		MaintenanceStation.addDevice();
		PowerBreaker.addDevice();
		PowerProvider.addDevice();
		PowerReceiver.addDevice();
		Recycler.addDevice();
		RedstoneEmitter.addDevice();
		SolarMirror.addDevice();
	}

	/**
	 * The particle, entity type and attribute names of this server (the 1.21 line).
	 */
	public static class Version {
		public Particle getInactiveParticle() {
			return Particle.SMOKE;
		}

		public EntityType getItemEntityType() {
			return EntityType.ITEM;
		}

		public Particle getDustParticle() {
			return Particle.DUST;
		}

		public Particle getSmokeParticle() {
			return Particle.SMOKE;
		}

		public EntityType getMinecartChestEntityType() {
			return EntityType.CHEST_MINECART;
		}

		public boolean canModifyEntitySize() {
			return true;
		}

		public Attribute getScaleAttribute() {
			return Attribute.SCALE;
		}

		public Attribute getMaxHealthAttribute() {
			return Attribute.MAX_HEALTH;
		}
	}

	/**
	 * Wind and geothermal levels (0..1): each swings around its configured level by its variation,
	 * along a sine over its cycle of seconds counted by the server loop.
	 */
	public static class Storyteller {
		private double windLevel, windVariation, geoLevel, geoVariation;
		private int windCycle, geoCycle;

		private void load(FileConfiguration c) {
			windLevel = c.getDouble("Wind Level", 0.5);
			// Defaults to 0, which makes the wind level constant at its base.
			windVariation = c.getDouble("Wind Variation");
			// Clamped to at least 1 so the modulo and the division in level never use zero.
			windCycle = Math.max(1, c.getInt("Wind Cycle", 1800));
			geoLevel = c.getDouble("Geothermal Level", 0.5);
			geoVariation = c.getDouble("Geothermal Variation");
			geoCycle = Math.max(1, c.getInt("Geothermal Cycle", 3600));
		}

		private static double level(double base, double variation, int cycle) {
			// Example: base 0.5, variation 0.2, cycle 1800, second 450 gives 450/1800 = 0.25 of a
			// turn, sin(π/2) = 1, so 0.7. Base 0.9 with variation 0.3 would peak at 1.2 and is
			// clamped to 1.
			double level = base + variation * Math.sin(2 * Math.PI * (serverSeconds % cycle) / cycle);
			return Math.max(0, Math.min(1, level));
		}

		public double getWindLevel() {
			return level(windLevel, windVariation, windCycle);
		}

		public double getGeothermalLevel() {
			return level(geoLevel, geoVariation, geoCycle);
		}
	}
}
