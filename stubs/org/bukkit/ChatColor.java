/* Stand-in for the Bukkit API (no server can be had here): legacy chat colour codes. */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'),
	GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	/** The codes after COLOR_CHAR: the constants' codes, and x (starts a hex colour). */
	private static final String CODES = "0123456789abcdefklmnorx";
	private static final Pattern STRIP = Pattern.compile(COLOR_CHAR + "[" + CODES + "]", Pattern.CASE_INSENSITIVE);
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public static String stripColor(String input) {
		return input == null ? null : STRIP.matcher(input).replaceAll("");
	}

	public static String translateAlternateColorCodes(char alt, String text) {
		char[] b = text.toCharArray();
		for(int i = 0; i < b.length - 1; i++) {
			if(b[i] == alt && CODES.indexOf(Character.toLowerCase(b[i + 1])) > -1) {
				b[i] = COLOR_CHAR;
				b[i + 1] = Character.toLowerCase(b[i + 1]);
			}
		}
		return new String(b);
	}

	@Override
	public String toString() {
		return new String(new char[] {COLOR_CHAR, code});
	}
}
