/* Stand-in for the RoseStacker API, which cannot be had here. */
package dev.rosewood.rosestacker.api;

public class RoseStackerAPI {
	private static final RoseStackerAPI instance = new RoseStackerAPI();

	public static RoseStackerAPI getInstance() {
		return instance;
	}
}
