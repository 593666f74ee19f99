/* Stand-in for the Bukkit API (no server can be had here): a display showing text. */
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {

	private String text;
	private TextAlignment alignment = TextAlignment.CENTER;
	private Color backgroundColor;
	private boolean defaultBackground;

	public TextDisplay(EntityType type, Location location) {
		super(type, location);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAlignment(TextAlignment alignment) {
		this.alignment = alignment;
	}

	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
	}

	public void setDefaultBackground(boolean defaultBackground) {
		this.defaultBackground = defaultBackground;
	}

	public enum TextAlignment {
		/**
		 * Only CENTER here; Bukkit also has LEFT and RIGHT.
		 */
		CENTER
	}
}
