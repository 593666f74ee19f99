package com.MT.xxxtrigger50xxx;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

public class LocaleUtil {

	/*
	 * UI and message texts from locale.yml. Placeholders such as %amount% stay in the text for the
	 * caller to replace.
	 */
	private static YamlConfiguration locale = YamlConfiguration.loadConfiguration(new InputStreamReader(LocaleUtil.class.getResourceAsStream("/locale.yml"), StandardCharsets.UTF_8));

	/**
	 * A missing key returns the key itself, so a missing "General_Left_Click" shows as
	 * "General_Left_Click". Keys are looked up under "ui." here and "messages." below.
	 */
	public static String uiText(String key) {
		return locale.getString("ui." + key, key);
	}

	public static String messageText(String key) {
		return locale.getString("messages." + key, key);
	}
}
