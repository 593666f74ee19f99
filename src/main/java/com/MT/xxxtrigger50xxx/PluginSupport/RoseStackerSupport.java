/*
 * Hooks into RoseStacker only when that plugin is enabled: loadRoseStackerSupport caches its API
 * instance and registers a listener for its entity-stack events under the main plugin.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.MineMain;

import dev.rosewood.rosestacker.api.RoseStackerAPI;
import dev.rosewood.rosestacker.event.EntityStackEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class RoseStackerSupport implements Listener {
    
    static private RoseStackerAPI rsAPI = null;

    public static void loadRoseStackerSupport() {
        if (Bukkit.getPluginManager().isPluginEnabled("RoseStacker")) {
            rsAPI = RoseStackerAPI.getInstance();
            Bukkit.getServer().getPluginManager().registerEvents(new RoseStackerSupport() , MineMain.getPlugin());
        }
    }

    /**
     * Returns null unless loadRoseStackerSupport ran while RoseStacker was enabled.
     */
    public static RoseStackerAPI getAPI() {
        return rsAPI;
    }
    
    @EventHandler
    public void onStackAttempt(EntityStackEvent event) {
    }
}
