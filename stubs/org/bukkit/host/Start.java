/* Stand-in for a Minecraft server's start (none can be had here): boots the in-memory server in "run", enables the
 * plug-in from plugin.yml, runs for args[0] seconds (default 5), disables it and prints the log. */
package org.bukkit.host;

import java.io.File;

public class Start {
	public static void main(String[] args) {
		int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 5;
		Host host = Host.boot(new File("run"));
		host.enable();
		host.seconds(seconds);
		host.disable();
		System.out.println("---- server log ----");
		host.log().forEach(System.out::println);
	}
}
