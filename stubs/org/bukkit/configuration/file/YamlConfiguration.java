/* Stand-in for the Bukkit API (no server can be had here): a YAML configuration (read and written with snakeyaml). */
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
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
		if(data instanceof Map) {
			for(Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) set(String.valueOf(e.getKey()), e.getValue());
		}
	}

	private static Map<String, Object> toMap(ConfigurationSection section) {
		Map<String, Object> out = new LinkedHashMap<>();
		for(String key : section.getKeys(false)) {
			Object v = section.get(key, null);
			out.put(key, v instanceof ConfigurationSection ? toMap((ConfigurationSection) v) : v);
		}
		return out;
	}

	@Override
	public String saveToString() {
		Map<String, Object> data = toMap(this);
		if(data.isEmpty()) return "";
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		return new Yaml(options).dump(data);
	}
}
