/* Stand-in for the Bukkit API (no server can be had here): the base class of a plug-in's main class. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private boolean enabled;
	private FileConfiguration config;

	/** Stand-in: what the server's loader does before onEnable. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		String prefix = "[" + description.getName() + "] ";
		this.logger = new Logger(description.getName(), null) {
			@Override
			public void log(LogRecord record) {
				record.setMessage(prefix + record.getMessage());
				super.log(record);
			}
		};
		logger.setParent(server.getLogger());
		logger.setLevel(Level.ALL);
	}

	@Override
	public String getName() {
		return description.getName();
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	@Override
	public Server getServer() {
		return server;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	/** Calls onEnable or onDisable when the state changes (public for the stand-in host). */
	public final void setEnabled(boolean enabled) {
		if(this.enabled != enabled) {
			this.enabled = enabled;
			if(enabled) {
				onEnable();
			}else {
				onDisable();
			}
		}
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	@Override
	public FileConfiguration getConfig() {
		if(config == null) reloadConfig();
		return config;
	}

	@Override
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream defaults = getResource("config.yml");
		if(defaults != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
	}

	@Override
	public void saveDefaultConfig() {
		if(!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
	}

	@Override
	public void saveResource(String path, boolean replace) {
		InputStream in = getResource(path);
		// Bukkit also turns backslashes in the path into slashes before the lookup; this stub uses
		// the path as given.
		if(in == null) throw new IllegalArgumentException("The plug-in has no resource " + path);
		File out = new File(dataFolder, path);
		try(in) {
			out.getParentFile().mkdirs();
			// When the file exists and replace is false this skips silently, whereas Bukkit logs a
			// warning that the file already exists.
			if(!out.exists() || replace) Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}catch (IOException e) {
			logger.log(Level.SEVERE, "Cannot write " + out, e);
		}
	}

	@Override
	public InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	@Override
	public String toString() {
		return description.getFullName();
	}
}
