/*
 * Draws the plugin's pollution and resource-zone data as Pl3xMap markers. enablePlex builds two
 * layers that are hidden by default and registers them in each Pl3xMap world whose name matches a
 * Bukkit world. Until enablePlex has run, both update methods return at once. updateSuperChunks
 * and updateResourceZones each keep a static map from a stable key to the marker they made. On
 * every call they reuse and restyle those markers, then drop any marker whose key was not seen,
 * which keeps the map in step with the game data.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.pl3x.map.core.Pl3xMap;
import net.pl3x.map.core.markers.Point;
import net.pl3x.map.core.markers.layer.SimpleLayer;
import net.pl3x.map.core.markers.marker.Circle;
import net.pl3x.map.core.markers.marker.Rectangle;
import net.pl3x.map.core.markers.option.Fill;
import net.pl3x.map.core.markers.option.Options;
import net.pl3x.map.core.markers.option.Popup;
import net.pl3x.map.core.markers.option.Stroke;
import net.pl3x.map.core.markers.option.Tooltip;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class PlexMapSupport {

    private static SimpleLayer layer = null;
    private static SimpleLayer rzLayer = null;

    public static void enablePlex() {
        layer = new SimpleLayer("Minetorio", () -> "Pollution");
        layer.setDefaultHidden(true);
        layer.setLiveUpdate(true);
        layer.setPriority(100);

        rzLayer = new SimpleLayer("Minetorio RZS", () -> "Resource Zones");
        rzLayer.setDefaultHidden(true);
        rzLayer.setPriority(101);

        Pl3xMap api = Pl3xMap.api();
        for (World w : Bukkit.getWorlds()) {
            // The lookup is by world name, so each Bukkit world is paired with the Pl3xMap world
            // of the same name.
            net.pl3x.map.core.world.World world = api.getWorldRegistry().get(w.getName());
            world.getLayerRegistry().register(layer);
            world.getLayerRegistry().register(rzLayer);
        }
        // Resource zones are drawn right away, but pollution markers appear only once
        // updateSuperChunks is called.
        updateResourceZones();
    }

    public static void disablePlex() {
        for (World w : Bukkit.getWorlds()) {
            Pl3xMap api = Pl3xMap.api();
            net.pl3x.map.core.world.World world = api.getWorldRegistry().get(w.getName());
            world.getLayerRegistry().unregister(layer.getKey());
        }
    }


    /**
     * Keyed by the packed super chunk coordinates built in updateSuperChunks, so each super chunk
     * keeps one rectangle across calls.
     */
    private static final Map<Long, Rectangle> markers = new HashMap<>();

    public static void updateSuperChunks() {
        if (layer == null) {
            return;
        }
        Set<Long> existing = new HashSet<>();
        for (SuperChunk sc : SuperChunk.getAllSuperChunks()) {
            // Super chunks with no pollution and no ecological damage get no marker. Since their
            // key never reaches existing, any marker left from an earlier pass is removed in the
            // sweep below.
            if (sc.getPollution() == 0 && sc.getEcoDamage() == 0) {
                continue;
            }
            // Packs x into the high 32 bits and z into the low 32 bits; the mask stops a negative
            // z from sign-extending over x. For x=1 and z=-1 the key is 0x00000001FFFFFFFF.
            long key = (((long) sc.x) << 32) | (sc.z & 0xffffffffL);
            existing.add(key);
            Rectangle rect = markers.get(key);

            // SuperChunks are 3x3 chunks.
            // sc.x and sc.z are the superchunk coordinates.
            // 1 superchunk = 3 chunks = 48 blocks.
            // superchunk x,z corresponds to start chunk x,z = sc.x*3, sc.z*3.
            // block coordinates = chunk * 16.
            int startChunkX = sc.x * 3;
            int startChunkZ = sc.z * 3;
            // Example: sc.x=2 gives start chunk 6, so the rectangle spans blocks 96 to 144, while
            // sc.x=-1 spans -48 to 0.
            int minX = startChunkX * 16;
            int minZ = startChunkZ * 16;
            int maxX = minX + 48;
            int maxZ = minZ + 48;

            if (rect == null) {
                String markerId = "sc_" + sc.x + "_" + sc.z;
                rect = new Rectangle(markerId, minX, minZ, maxX, maxZ);
                markers.put(key, rect);
                layer.addMarker(rect);
            }

            // Options are rebuilt on every pass so the tooltip, fill colour and popup show current
            // values.
            Options opt = new Options();
            opt.setTooltip(new Tooltip("Pollution: " + sc.getPollution()));
            opt.setStroke(new Stroke(10, 10));
            opt.setFill(new Fill(getPollutionColor(sc.getPollution())));

            Popup pop = new Popup();
            String html = "<b>SuperChunk:</b> " + sc.x + "x / " + sc.z + "z<br>" +
                    "<b>---------------------</b><br>" +
                    "<b>Pollution:</b> " + sc.getPollution() + "<br>" +
                    "<b>Ecological Damage:</b> " + sc.getEcoDamagePCT() + "%<br>" +
                    "<b>---------------------</b><br>" +
                    "<b>Dissapation:</b> " + sc.getDissapation() + "<br>" +
                    "<b>Foliage Dissapation:</b> " + sc.getFoliageDissapation() + " (" + sc.getFoliageBonus() + ")<br>" +
                    "<b>---------------------</b><br>" +
                    "<b>Total Dissapation:</b> " + (sc.getDissapation() + sc.getFoliageDissapation());

            pop.setContent(html);
            opt.setPopup(pop);

            rect.setOptions(opt);
        }

        // Removes from both the layer and the map each marker whose super chunk was skipped or
        // gone this pass; the iterator's remove allows deleting during the loop.
        Iterator<Map.Entry<Long, Rectangle>> it = markers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Rectangle> entry = it.next();
            if (!existing.contains(entry.getKey())) {
                layer.removeMarker(entry.getValue().getKey());
                it.remove();
            }
        }
    }

    /**
     * Picks a fill colour by tier: zero, below 100 (negatives included), 100 to 499, 500 to 999,
     * and 1000 or more. The checks run in rising order and each match overwrites the last, so 750
     * passes the 100 and 500 checks, fails 1000 and gets the 500 tier.
     */
    public static int getPollutionColor(int pollution) {
        if (pollution == 0) {
            return 0x64007800;
        }

        int color = 0x64007800;
        if (pollution < 100) {
            color = 0x641EFF03;
        }

        if (pollution >= 100) {
            color = 0x64FFFF03;
        }
        if (pollution >= 500) {
            color = 0x64D47400;
        }
        if (pollution >= 1000) {
            color = 0x64FC0303;
        }
        return color;
    }

    /**
     * Circles keyed by the location string of each zone's centre, shared by updateResourceZones
     * and removeResourceZone.
     */
    private static final Map<String, Circle> resourceZoneMarkers = new HashMap<>();

    public static void updateResourceZones() {
        if (rzLayer == null) {
            return;
        }
        HashSet<ResourceZone> zones = ResourceZone.getAllResourceZones();
        Set<String> existing = new HashSet<>();

        for (ResourceZone zone : zones) {
            // If a zone's location changes, its id changes too, so it gets a new circle and the
            // old one is swept away below.
            String id = TUMaths.locationString(zone.getLocation());
            existing.add(id);

            Circle circle = resourceZoneMarkers.get(id);
            double x = zone.getLocation().getX();
            double z = zone.getLocation().getZ();
            double range = zone.getZoneSize();

            if (circle == null) {
                String markerId = "resource_zone_" + id;
                circle = new Circle(markerId, x, z, range);
                resourceZoneMarkers.put(id, circle);
                rzLayer.addMarker(circle);
            } else {
                // Reused circles are moved and resized here, with the centre truncated to whole
                // blocks, whereas a new circle takes the exact doubles.
                circle.setCenter(new Point((int) x, (int) z));
                circle.setRadius(range);
            }
            
            Options opt = new Options();
            opt.setStroke(new Stroke(5, 0xFFFFFF00)); // Yellow
            opt.setFill(new Fill(0x64FC0303));
            
            Popup pop = new Popup();
            String zoneName = zone.getResourceType();
            // If the first stored stack carries item meta, its display name replaces the type
            // string.
            ItemStack stored = zone.getResourceStack(0);
            if (stored != null && stored.hasItemMeta()) {
                zoneName = TUItems.getItemName(stored);
            }
            String html = "<b>Resource Zone</b><br>" +
                    "<b>Center:</b> " + (int)x + "x / " + (int)z + "z<br>" +
                    "<b>Range:</b> " + (int)range + " blocks<br>" +
                    "<b>Type:</b> " + escapeHtml(zoneName);
            
            pop.setContent(html);
            opt.setPopup(pop);
            circle.setOptions(opt);
        }

        Iterator<Map.Entry<String, Circle>> it = resourceZoneMarkers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Circle> entry = it.next();
            if (!existing.contains(entry.getKey())) {
                rzLayer.removeMarker(entry.getValue().getKey());
                it.remove();
            }
        }
    }

    /**
     * Replaces the five HTML-special characters so names show as text inside the popup HTML, and
     * turns null into an empty string; for example A&B<c> becomes A&amp;B&lt;c&gt;.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same location-string id as updateResourceZones. The map entry is removed even when
     * the layer is not set up, and an unknown id does nothing.
     */
    public static void removeResourceZone(String id) {
        Circle circle = resourceZoneMarkers.remove(id);
        if (circle != null && rzLayer != null) {
            rzLayer.removeMarker(circle.getKey());
        }
    }
}
