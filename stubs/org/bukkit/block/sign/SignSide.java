/* Stand-in for the Bukkit API (no server can be had here): one side of a sign. */
package org.bukkit.block.sign;

public class SignSide {
	private final String[] lines = {"", "", "", ""};

	public void setLine(int index, String line) {
		lines[index] = line == null ? "" : line;
	}
}
