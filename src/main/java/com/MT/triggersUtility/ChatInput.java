package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

/**
 * Asks a player for one line of chat. start sends the prompt; the player's next chat line is kept
 * out of public chat and handed to inputAction on the main thread. Periods are taken out of the
 * answer unless setIgnorePeriod(true); numbersOnly answers must be digits (and one period, when
 * periods are kept), otherwise the player is asked again.
 */
public abstract class ChatInput {

	/**
	 * Concurrent because onChat runs on the async chat thread while start runs elsewhere. Each
	 * player has at most one prompt, and a new start replaces the pending one.
	 */
	private static final Map<UUID, ChatInput> waiting = new ConcurrentHashMap<UUID, ChatInput>();
	private static Plugin listeningFor;

	private final String startMessage;
	private final boolean numbersOnly;
	private boolean ignorePeriod = false;

	public ChatInput(String startMessage, boolean numbersOnly) {
		this.startMessage = startMessage;
		this.numbersOnly = numbersOnly;
	}

	/**
	 * Runs on the main thread, once per accepted answer.
	 */
	public abstract void inputAction(String message);

	public void setIgnorePeriod(boolean ignorePeriod) {
		this.ignorePeriod = ignorePeriod;
	}

	public void start(Player player) {
		Plugin plugin = MineMain.getPlugin();
		// The listener is registered once per plugin instance. A new plugin object, as after a
		// reload, registers it again.
		if(listeningFor != plugin) {
			listeningFor = plugin;
			Bukkit.getPluginManager().registerEvents(new ChatListener(), plugin);
		}
		waiting.put(player.getUniqueId(), this);
		player.sendMessage(startMessage);
	}

	private static class ChatListener implements Listener {
		@EventHandler(priority = EventPriority.LOWEST)
		public void onChat(AsyncPlayerChatEvent event) {
			Player player = event.getPlayer();
			ChatInput input = waiting.get(player.getUniqueId());
			if(input == null) return;
			// Cancelled before the answer is checked, so rejected answers stay out of public chat
			// too.
			event.setCancelled(true);

			String message = input.ignorePeriod ? event.getMessage() : event.getMessage().replace(".", "");
			// With periods kept, one period may sit among the digits: "12.5" passes, "1.2.3" does
			// not.
			if(input.numbersOnly && !TUMaths.containsOnlyNumber(input.ignorePeriod ? message.replaceFirst("\\.", "") : event.getMessage())) {
				player.sendMessage(ChatColor.RED + "Only numbers can be entered here.");
				player.sendMessage(input.startMessage);
				return;
			}
			// Removes only if this prompt is still the pending one, so a prompt started in the
			// meantime survives.
			waiting.remove(player.getUniqueId(), input);
			// The chat event is async, so the answer is handed to the main thread.
			Bukkit.getScheduler().runTask(MineMain.getPlugin(), () -> input.inputAction(message));
		}
	}
}
