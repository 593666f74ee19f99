/* Stand-in for the Bukkit API (no server can be had here): who can be sent messages. */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
