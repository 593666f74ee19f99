/*
 * Makes SimpleElevators rides inside an owned WorldGuard region draw power from a nearby power
 * grid. onElevator finds the deepest owned region at the player, then collects candidate grids for
 * its owners through getNearbyPowerGrids. The ride goes through if any grid holds the teleport
 * cost, and power is charged at most once per player and source block per cooldown window. With no
 * powered grid the ride is cancelled, except on the test server, where it proceeds with a
 * throttled warning.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.DeviceDistanceHandler;
import com.MT.xxxtrigger50xxx.Devices.RegionPylon;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.live.bemmamin.elevator.event.ElevatorEvent;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class SimpleElevatorsSupport implements Listener {

    private static final long ELEVATOR_COOLDOWN = 120_000L; // 2 minutes in milliseconds
    /**
     * 144,000,000 ms is 40 hours.
     */
    private static final long TEST_SERVER_MESSAGE_COOLDOWN = 144_000_000L;
    /**
     * Per player, the expiry time for each source block. Entries are overwritten on the next
     * charge rather than removed.
     */
    private static HashMap<UUID, HashMap<Location, Long>> cooldowns = new HashMap<>();
    private static HashMap<Location, Long> testServerMessageCooldowns = new HashMap<>();

    @EventHandler
    public void onElevator(ElevatorEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // The block location drops the fractional position, so every use from the same block maps
        // to the same key.
        Location source = event.getFrom().getBlock().getLocation();

        // Outside any region with owners, the elevator is left alone and costs nothing.
        var pr = getDeepestRegion(player.getLocation());
        if (pr == null) {
            return;
        }

        if (pr.getOwners().getUniqueIds().size() > 0) {
            ArrayList<PowerGrid> grids = getNearbyPowerGrids(player.getLocation(), 50, pr.getOwners().getUniqueIds());
            // When no grid is near, the event is left untouched, so the ride is free.
            if (!grids.isEmpty()) {
                // Check each grid individually — an empty grid must not block a charged one
                boolean powered = false;
                long currentTime = System.currentTimeMillis();

                // Ensure player cooldown map exists
                HashMap<Location, Long> playerCooldowns = cooldowns.computeIfAbsent(uuid, k -> new HashMap<>());
                boolean onCooldown = playerCooldowns.containsKey(source) && playerCooldowns.get(source) > currentTime;

                // Example: a charge at t=0 sets expiry 120000, a ride at t=60000 passes without a
                // charge, and one at t=130000 charges again. A grid with enough power is still
                // needed during the cooldown.
                for (PowerGrid grid : grids) {
                    if (grid.hasPower(MineMain.SETeleportcost)) {
                        powered = true;

                        if (!onCooldown) {
                            grid.consumePower(null, MineMain.SETeleportcost);
                            playerCooldowns.put(source, currentTime + ELEVATOR_COOLDOWN);
                        }
                        break;
                    }
                }

                if (powered)
                    return;

                if (!MineMain.testServer) {
                    event.setCancelled(true);
                    MineUtil.sendWarning(player, "This elevator is not powered.");
                    return;
                }

                // If elevator is not powered, check message cooldown
                long cooldown = testServerMessageCooldowns.getOrDefault(source, 0L);
                if (cooldown < currentTime) {
                    MineUtil.sendWarning(player,
                            "This elevator isnt powered! Let the owner know it will stop working for free on 6/19/2026");
                    testServerMessageCooldowns.put(source, currentTime + TEST_SERVER_MESSAGE_COOLDOWN);
                }
            }
        }
    }

    /**
     * Collects grids that may pay for a ride. First comes the best region pylon's grid when
     * MineMain.useRegionPylons and usingWorldGuard are both set. Then comes each pylon grid in the
     * same world within range that is public or authorized for an owner, added once per matching
     * owner, so a grid can appear more than once.
     */
    public static ArrayList<PowerGrid> getNearbyPowerGrids(Location loc, int range,
            Set<UUID> regionOwner) {
        ArrayList<PowerGrid> grids = new ArrayList<>();

        if (MineMain.useRegionPylons && MineMain.usingWorldGuard) {
            RegionPylon bestRegion = RegionPylon.getBestRegionPylon(loc, regionOwner);
            if (bestRegion != null) {
                grids.add(bestRegion.getGrid());
            }
        }

        for (Device device : Device.getPylonsREADONLY()) {
            if (device.getGrid() == null) {
                continue;
            }
            Location deviceLoc = device.getLocationREADONLY();
            if (!loc.getWorld().equals(deviceLoc.getWorld())) {
                continue;
            }

            if (DeviceDistanceHandler.getCubeDistance(loc, deviceLoc) > range) {
                continue;
            }

            for (UUID uuid : regionOwner) {
                if (device.isAuthorized(uuid) || device.isPublic()) {
                    grids.add(device.getGrid());
                }
            }
        }

        return grids;
    }

    // region stuff
    private static ProtectedRegion getDeepestRegion(Location loc) {
        // Picks the applicable owned region with the longest parent chain; on equal depth the
        // first one iterated is kept. Returns null when the world has no region manager or no
        // owned region covers the point.
        RegionManager regionManager = WorldGuard.getInstance()
                .getPlatform()
                .getRegionContainer()
                .get(BukkitAdapter.adapt(loc.getWorld()));

        if (regionManager == null)
            return null;

        ApplicableRegionSet applicable = regionManager.getApplicableRegions(BukkitAdapter.asBlockVector(loc));
        ProtectedRegion deepest = null;
        int deepestDepth = -1;

        for (ProtectedRegion region : applicable) {
            if (region.getOwners().getUniqueIds().isEmpty()) {
                continue; // Only consider regions with owners
            }

            int depth = 0;
            ProtectedRegion current = region;
            while (current.getParent() != null) {
                depth++;
                current = current.getParent();
            }

            if (depth > deepestDepth) {
                deepestDepth = depth;
                deepest = region;
            }
        }

        return deepest;
    }

}
