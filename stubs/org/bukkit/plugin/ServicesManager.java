/* Stand-in for the Bukkit API (no server can be had here): the services manager (economy providers and the like). */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
	private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
		providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		RegisteredServiceProvider<T> best = null;
		for(RegisteredServiceProvider<?> r : providers) {
			if(r.getService() == service && (best == null || r.getPriority().compareTo(best.getPriority()) > 0)) best = (RegisteredServiceProvider<T>) r;
		}
		return best;
	}

	public void unregisterAll(Plugin plugin) {
		providers.removeIf(r -> r.getPlugin() == plugin);
	}
}
