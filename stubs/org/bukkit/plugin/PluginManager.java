/* Stand-in for the Bukkit API (no server can be had here): the plugin manager; registers @EventHandler methods by
 * reflection and calls them by priority, honouring ignoreCancelled. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	private static final class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventPriority priority;
		final boolean ignoreCancelled;

		Handler(Plugin plugin, Listener listener, Method method, EventHandler eh) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = eh.priority();
			this.ignoreCancelled = eh.ignoreCancelled();
		}
	}

	/** Stand-in: the host adds a plug-in it loaded. */
	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public boolean isPluginEnabled(String name) {
		Plugin p = plugins.get(name);
		return p != null && p.isEnabled();
	}

	/**
	 * Unlike Bukkit, which throws IllegalPluginAccessException, this stub lets a plug-in that is
	 * not enabled register listeners.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		Map<String, Method> methods = new LinkedHashMap<>();
		// Walking superclasses finds private and protected handlers declared there too, which
		// Bukkit's lookup (public methods plus the class's own declared ones) does not register.
		for(Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for(Method m : c.getDeclaredMethods()) methods.putIfAbsent(m.getName() + Arrays.toString(m.getParameterTypes()), m);
		}
		for(Method m : methods.values()) {
			EventHandler eh = m.getAnnotation(EventHandler.class);
			if(eh == null || m.isBridge() || m.isSynthetic()) continue;
			if(m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				plugin.getLogger().severe("@EventHandler " + m + " does not take one event");
				continue;
			}
			m.setAccessible(true);
			handlers.add(new Handler(plugin, listener, m, eh));
		}
		handlers.sort(Comparator.comparing(h -> h.priority));
	}

	/** Stand-in: removes the handlers of that plug-in. */
	public void unregister(Plugin plugin) {
		handlers.removeIf(h -> h.plugin == plugin);
	}

	public void callEvent(Event event) {
		for(Handler h : new ArrayList<>(handlers)) {
			// Dispatch only tests whether the event is an instance of the parameter type, with no
			// per-event HandlerList, so a handler of an abstract event type such as Event runs for
			// every subtype; Bukkit refuses to register a type with no getHandlerList.
			if(!h.method.getParameterTypes()[0].isInstance(event) || !h.plugin.isEnabled()) continue;
			if(h.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
			try {
				h.method.invoke(h.listener, event);
			}catch (InvocationTargetException e) {
				Bukkit.getLogger().log(Level.SEVERE, h.plugin.getDescription().getFullName() + " failed to handle " + event.getEventName(), e.getCause());
			}catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
