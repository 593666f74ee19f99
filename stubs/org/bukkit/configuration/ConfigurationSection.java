/* Stand-in for the Bukkit API (no server can be had here): a section of a configuration (dot-separated paths,
 * values from the defaults where the section has none). */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	private final ConfigurationSection parent;
	private final String path;
	private ConfigurationSection defaults;

	protected ConfigurationSection() {
		this.parent = null;
		this.path = "";
	}

	private ConfigurationSection(ConfigurationSection parent, String name) {
		this.parent = parent;
		this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
	}

	public ConfigurationSection getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	/** Sets the section of default values (on the root). */
	public void setDefaults(ConfigurationSection defaults) {
		getRoot().defaults = defaults;
	}

	private Object getDefault(String p) {
		ConfigurationSection d = getRoot().defaults;
		return d == null ? null : d.get(path.isEmpty() ? p : path + "." + p, null);
	}

	public Object get(String p, Object def) {
		if(p.isEmpty()) return this;
		int i = p.indexOf('.');
		if(i < 0) {
			Object v = map.get(p);
			return v == null ? def : v;
		}
		Object s = map.get(p.substring(0, i));
		return s instanceof ConfigurationSection ? ((ConfigurationSection) s).get(p.substring(i + 1), def) : def;
	}

	public void set(String p, Object value) {
		int i = p.indexOf('.');
		if(i >= 0) {
			String head = p.substring(0, i);
			Object s = map.get(head);
			if(!(s instanceof ConfigurationSection)) {
				if(value == null) return;
				s = createSection(head);
			}
			((ConfigurationSection) s).set(p.substring(i + 1), value);
		}else if(value == null) {
			map.remove(p);
		}else if(value instanceof Map) {
			// A Map becomes a section here; Bukkit's set keeps a Map as a plain value.
			createSection(p, (Map<?, ?>) value);
		}else {
			map.put(p, value);
		}
	}

	public ConfigurationSection createSection(String p) {
		int i = p.indexOf('.');
		if(i >= 0) {
			Object s = map.get(p.substring(0, i));
			if(!(s instanceof ConfigurationSection)) s = createSection(p.substring(0, i));
			return ((ConfigurationSection) s).createSection(p.substring(i + 1));
		}
		ConfigurationSection s = new ConfigurationSection(this, p);
		map.put(p, s);
		return s;
	}

	public ConfigurationSection createSection(String p, Map<?, ?> values) {
		ConfigurationSection s = createSection(p);
		for(Map.Entry<?, ?> e : values.entrySet()) s.set(String.valueOf(e.getKey()), e.getValue());
		return s;
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for(Map.Entry<String, Object> e : map.entrySet()) {
			keys.add(e.getKey());
			if(deep && e.getValue() instanceof ConfigurationSection) {
				for(String k : ((ConfigurationSection) e.getValue()).getKeys(true)) keys.add(e.getKey() + "." + k);
			}
		}
		return keys;
	}

	public ConfigurationSection getConfigurationSection(String p) {
		Object v = get(p, null);
		if(v != null) return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
		return getDefault(p) instanceof ConfigurationSection ? createSection(p) : null;
	}

	public String getString(String p) {
		Object def = getDefault(p);
		return getString(p, def != null ? def.toString() : null);
	}

	public String getString(String p, String def) {
		Object v = get(p, def);
		return v != null ? v.toString() : def;
	}

	public int getInt(String p) {
		Object def = getDefault(p);
		return getInt(p, def instanceof Number ? ((Number) def).intValue() : 0);
	}

	public int getInt(String p, int def) {
		Object v = get(p, def);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	public double getDouble(String p) {
		Object def = getDefault(p);
		return getDouble(p, def instanceof Number ? ((Number) def).doubleValue() : 0);
	}

	public double getDouble(String p, double def) {
		Object v = get(p, def);
		return v instanceof Number ? ((Number) v).doubleValue() : def;
	}

	public boolean getBoolean(String p) {
		Object def = getDefault(p);
		return getBoolean(p, def instanceof Boolean && (Boolean) def);
	}

	public boolean getBoolean(String p, boolean def) {
		Object v = get(p, def);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	public List<?> getList(String p) {
		Object def = getDefault(p);
		return getList(p, def instanceof List ? (List<?>) def : null);
	}

	public List<?> getList(String p, List<?> def) {
		Object v = get(p, def);
		return v instanceof List ? (List<?>) v : def;
	}

	public List<String> getStringList(String p) {
		List<?> list = getList(p);
		List<String> result = new ArrayList<>();
		if(list == null) return result;
		for(Object o : list) {
			if(o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
		}
		return result;
	}
}
