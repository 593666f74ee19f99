/* Stand-in for the Bukkit API (no server can be had here): an ARGB colour. */
package org.bukkit;

public final class Color {
	public static final Color WHITE = fromRGB(0xFFFFFF);
	public static final Color GRAY = fromRGB(0x808080);
	public static final Color BLACK = fromRGB(0);
	public static final Color RED = fromRGB(0xFF0000);
	public static final Color ORANGE = fromRGB(0xFFA500);
	public static final Color YELLOW = fromRGB(0xFFFF00);
	public static final Color GREEN = fromRGB(0x008000);
	public static final Color LIME = fromRGB(0x00FF00);
	public static final Color BLUE = fromRGB(0x0000FF);
	public static final Color AQUA = fromRGB(0x00FFFF);
	public static final Color PURPLE = fromRGB(0x800080);

	private final int argb;

	private Color(int argb) {
		this.argb = argb;
	}

	public static Color fromRGB(int r, int g, int b) {
		return fromARGB(255, r, g, b);
	}

	public static Color fromRGB(int rgb) {
		// Bits above the low 24 are masked off here, unlike Bukkit, which throws
		// IllegalArgumentException for them.
		return new Color(0xFF000000 | (rgb & 0xFFFFFF));
	}

	public static Color fromARGB(int a, int r, int g, int b) {
		if(((a | r | g | b) & ~0xFF) != 0) throw new IllegalArgumentException("Colour part out of range");
		return new Color(a << 24 | r << 16 | g << 8 | b);
	}

	public int getRed() {
		return argb >> 16 & 0xFF;
	}

	public int getGreen() {
		return argb >> 8 & 0xFF;
	}

	public int getBlue() {
		return argb & 0xFF;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).argb == argb;
	}

	@Override
	public int hashCode() {
		return argb;
	}
}
