/* Stand-in for the Bukkit API (no server can be had here): a YAML configuration (read with snakeyaml). */
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if(file.exists()) {
			try {
				config.load(file);
			}catch (IOException | RuntimeException e) {
				Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
			}
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		config.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
		return config;
	}

	@Override
	public void loadFromString(String contents) {
		map.clear();
		Object data = new Yaml().load(contents);
		// A top level that is not a map leaves the configuration empty here, while Bukkit throws
		// InvalidConfigurationException.
		if(data instanceof Map) {
			for(Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) set(String.valueOf(e.getKey()), e.getValue());
		}
	}
}
