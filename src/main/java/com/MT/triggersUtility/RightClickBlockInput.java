package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;

/**
 * Asks a player to pick a block: start sends the prompt, and the player's next right click on a
 * block does nothing else and is handed to inputAction. It runs after the plug-in's other
 * handlers, which leave players who are picking alone.
 */
public abstract class RightClickBlockInput {

	/**
	 * A plain map, since interact events fire on the main thread.
	 */
	private static final HashMap<UUID, RightClickBlockInput> waiting = new HashMap<UUID, RightClickBlockInput>();
	private static Plugin listeningFor;

	private final String startMessage;

	public RightClickBlockInput(String startMessage) {
		this.startMessage = startMessage;
	}

	public abstract void inputAction(Block block);

	public void start(Player player) {
		Plugin plugin = MineMain.getPlugin();
		if(listeningFor != plugin) {
			listeningFor = plugin;
			// Registered once per plugin instance, as in ChatInput.
			Bukkit.getPluginManager().registerEvents(new ClickListener(), plugin);
		}
		waiting.put(player.getUniqueId(), this);
		player.sendMessage(startMessage);
	}

	private static class ClickListener implements Listener {
		/**
		 * HIGHEST so it runs after the plug-in's other handlers and its cancellation comes last.
		 */
		@EventHandler(priority = EventPriority.HIGHEST)
		public void onInteract(PlayerInteractEvent event) {
			// A right click fires once per hand; skipping the off hand makes one click give one
			// answer.
			if(event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() == EquipmentSlot.OFF_HAND) return;
			// Removed before inputAction runs, so inputAction may call start again for another
			// pick.
			RightClickBlockInput input = waiting.remove(event.getPlayer().getUniqueId());
			if(input == null) return;
			event.setCancelled(true);
			input.inputAction(event.getClickedBlock());
		}
	}
}
