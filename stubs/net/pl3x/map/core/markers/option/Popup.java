/* Stand-in for the Pl3xMap API (web map), which cannot be had here: each world's layers and markers kept in memory. */
package net.pl3x.map.core.markers.option;

public class Popup {
	private String content;

	public String getContent() {
		return content;
	}

	public Popup setContent(String content) {
		this.content = content;
		return this;
	}
}
