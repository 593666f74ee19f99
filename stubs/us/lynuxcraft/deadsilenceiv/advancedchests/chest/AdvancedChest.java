/* Stand-in for the AdvancedChests API, which cannot be had here: paged chests kept in memory by block. */
package us.lynuxcraft.deadsilenceiv.advancedchests.chest;

import java.util.ArrayList;
import java.util.List;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page.ChestPage;

public class AdvancedChest<T, S> {
	private final List<ChestPage<T>> pages = new ArrayList<ChestPage<T>>();

	public AdvancedChest(int pages, int pageSize) {
		for(int i = 0; i < pages; i++) {
			this.pages.add(new ChestPage<T>(pageSize));
		}
	}

	public List<ChestPage<T>> getPages() {
		return pages;
	}

	public ChestPage<T> getPageById(int id) {
		return pages.get(id);
	}
}
