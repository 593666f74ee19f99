/* Stand-in for the Bukkit API (no server can be had here): the console; what it is sent goes to the server log (colour codes removed). */
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
	@Override
	public void sendMessage(String message) {
		Bukkit.getLogger().info(ChatColor.stripColor(message));
	}
}
