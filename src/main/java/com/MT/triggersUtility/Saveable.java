package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * An object kept on disk with Java serialisation, one file per object:
 * <data folder>/<folder>/<name>.dat. Objects register themselves when built; whoever builds one may
 * call onCreate(true) once it is set up. loadAll reads the saved ones back at start and calls
 * onCreate(false) on each.
 */
public class Saveable implements Serializable {
	/**
	 * Changing this makes files already saved unreadable.
	 */
	private static final long serialVersionUID = -2519024573214860735L;

	/**
	 * Every live object, written by saveAll. Guarded by its own monitor.
	 */
	private static final List<Saveable> registered = new ArrayList<Saveable>();

	private String folder;
	private String name;
	private boolean save = true;
	private boolean delete = false;
	private boolean loadOnStart = true;

	public Saveable(String folder, String name) {
		this.folder = folder;
		this.name = name;
		// Deserialisation skips this constructor, so loadAll registers loaded objects itself.
		register(this);
	}

	public void onCreate(boolean isFirstTime) {

	}

	/**
	 * Called right before the object is written.
	 */
	public void onSave() {

	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setLoadOnStart(boolean loadOnStart) {
		this.loadOnStart = loadOnStart;
	}

	public File getFile() {
		return new File(new File(MineMain.getPlugin().getDataFolder(), folder), name + ".dat");
	}

	/**
	 * Writes the object now. Objects marked for deletion lose their file instead; objects that do
	 * not save themselves (kept inside another saveable) are skipped.
	 */
	public synchronized void save() {
		File file = getFile();
		// Deletion wins over the save flag.
		if(delete) {
			file.delete();
			return;
		}
		if(!save) return;
		onSave();
		// Creates the folder on first save.
		file.getParentFile().mkdirs();
		try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(this);
		}catch(IOException e) {
			MineMain.getPlugin().getLogger().log(Level.WARNING, "Could not save " + file.getPath(), e);
		}
	}

	/**
	 * Unregisters the object and deletes its file.
	 */
	public void remove() {
		synchronized(registered) {
			registered.remove(this);
		}
		getFile().delete();
	}

	private static void register(Saveable saveable) {
		synchronized(registered) {
			registered.add(saveable);
		}
	}

	public static void saveAll() {
		ArrayList<Saveable> all;
		synchronized(registered) {
			// Copied under the lock so the file writes happen outside it, and register or remove
			// during saving cannot disturb the loop.
			all = new ArrayList<Saveable>(registered);
		}
		for(Saveable saveable : all) {
			saveable.save();
		}
	}

	/**
	 * Reads every saved object under the plug-in's data folder, registers the ones that load on
	 * start, then calls onCreate(false) on each of them (all are read before any hook runs).
	 */
	public static void loadAll(Plugin plugin) {
		File[] folders = plugin.getDataFolder().listFiles(File::isDirectory);
		// listFiles gives null when the data folder does not exist yet.
		if(folders == null) return;
		// Sorted so objects load in a fixed order, by folder and then file name.
		Arrays.sort(folders);
		ArrayList<Saveable> loaded = new ArrayList<Saveable>();
		for(File dir : folders) {
			File[] files = dir.listFiles((d, n) -> n.endsWith(".dat"));
			Arrays.sort(files);
			for(File file : files) {
				try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
					Saveable saveable = (Saveable) in.readObject();
					// Objects not loading on start are read but get neither registration nor
					// onCreate.
					if(saveable.loadOnStart) {
						register(saveable);
						loaded.add(saveable);
					}
				}catch(IOException | ClassNotFoundException e) {
					// A broken file is logged and skipped; the others still load.
					plugin.getLogger().log(Level.WARNING, "Could not load " + file.getPath(), e);
				}
			}
		}
		// Hooks run only after every file is read, so onCreate can find objects loaded after it.
		for(Saveable saveable : loaded) {
			saveable.onCreate(false);
		}
	}
}
