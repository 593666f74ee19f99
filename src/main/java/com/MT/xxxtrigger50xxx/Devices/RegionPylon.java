/*
 * A power pylon that ties itself to the deepest WorldGuard region at its position and registers
 * there in a static map keyed by region ID. Devices find their pylon by walking from their deepest
 * region outwards through parent regions, taking the first live pylon that is public or authorizes
 * the owner. The pylon starts its own region grid when it has none, and each action draws power
 * that grows with the number of devices connected to that grid. Creating one marks every device to
 * pick its region pylon again, and the link is refreshed each second while a player is near.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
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
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class RegionPylon extends PowerPylon
{
    private static final long serialVersionUID = 1L;

    private static String classSpacedNamed = "Region Pylon";

    /**
     * Set up with no base action power; action later sets the power from the grid size. isPylon is
     * set again in postCreate.
     */
    public RegionPylon(Location loc) {
        super(loc);
        setMaterial("OBSERVER");
        deviceName = classSpacedNamed;
        setActionTimer(3);
        setActionPower(0);
        setOpenable(true);
        setGridRange(10);
        setUseUI(true);
        setStoreForm(false);
        updateDeviceHeadItem();
        displayLockedHorizontal = true;
        isPylon = true;
    }

    /**
     * With a null location, as for the display instances built in addDevice, no region is linked
     * and no device is flagged.
     */
    @Override
    public void postCreate(boolean isFirstTime)
    {
        isPylon = true;
        if(getLocation() != null) {
            updateRegion();
            // Every device picks its best region pylon again, now that this one is registered.
            for(Device device : Device.getDevices()) {
                device.staleRegionPylon = true;
            }
        }
    }

    @Override
    public int getGridScore() {
        return 3;
    }

    @Override
    public void visualUpdate(boolean nearbyPlayer) {
        visualIconUpdate(nearbyPlayer, Material.BEACON, 1.0);
    }

    /**
     * The region link is refreshed only while a player is within 16 blocks.
     */
    @Override
    public void secondTick()
    {
        if(closestPlayerDistance <= 16) {
            updateRegion();
        }
    }

    @Override
    public void checkPylonVisualUpdate() {
        //Intentionally does nothing for region pylons
    }

    /**
     * Nothing is drawn unless WorldGuard is in use, and power is consumed only when the grid can
     * cover the full amount.
     */
    @Override
    public void action()
    {
        if(!MineMain.usingWorldGuard) {
            return;
        }

        if(getGrid() != null) {
            setActionPower(getRegionPylonPower());
            if(getGrid().hasPower(getActionPower())) {
                getGrid().consumePower(this, getActionPower());
                setConsumingPower(true);
            }
        }

        checkPylonVisualUpdate();
    }

    /**
     * Creates a grid of its own, flagged as a region grid, only when it has none; true reports
     * that one was just created.
     */
    @Override
    public boolean tickGrid() {
        if(getGrid() == null) {
            PowerGrid grid = new PowerGrid(this);
            grid.isRegionGrid = true;
            setGrid(grid);
            return true;
        }
        return false;
    }

    public String getLinkedRegionName() {
        if(linked != null) {
            return linked.getId();
        }
        return null;
    }

    /**
     * Transient, so it is not serialized and is rebuilt by updateRegion.
     */
    public transient ProtectedRegion linked;
    /**
     * The map entry for the old region is dropped before relinking, so a pylon that now stands in
     * another region, or in none, is no longer found under the old ID.
     */
    private void updateRegion()
    {
        if(linked != null) {
            regionPylons.remove(linked.getId());
        }
        linked = getDeepestRegion(getLocationREADONLY());
        if(linked != null) {
            regionPylons.put(linked.getId(), this);
        }
    }

    /**
     * One unit plus one per 50 connected devices, using integer division: 49 devices give 1, 120
     * give 3.
     */
    public int getRegionPylonPower() {
        if(getGrid() != null) {
            return 1+(getGrid().getConnectedDevices().size()/50);
        }
        return 0;
    }

    /**
     * Walks from the deepest region at the device up through its parents and returns the first
     * live pylon that is public or authorizes the device's placer, so an inner region's pylon wins
     * over an outer one.
     */
    public static RegionPylon getBestRegionPylon(Device device)
    {
        ProtectedRegion region = getDeepestRegion(device.getLocationREADONLY());
        while(region != null)
        {
            RegionPylon rp = regionPylons.get(region.getId());
            if(rp != null && !rp.isRemoved() &&
                (rp.isPublic() || rp.isAuthorized(device.getPlacerUUID()))) {
                return rp;
            }
            region = region.getParent();
        }
        return null;
    }

    /**
     * Same walk, accepting a pylon when it is public or authorizes any of the given owners; an
     * empty owner set never matches.
     */
    public static RegionPylon getBestRegionPylon(Location loc, Set<UUID> regionOwners)
    {
        ProtectedRegion region = getDeepestRegion(loc);
        while(region != null)
        {
            RegionPylon rp = regionPylons.get(region.getId());
            if(rp != null && !rp.isRemoved())
            {
                for (UUID uuid : regionOwners)
                {
                    if ((rp.isPublic() || rp.isAuthorized(uuid))) {
                        return rp;
                    }
                }
            }
            region = region.getParent();
        }
        return null;
    }

    /**
     * One pylon per region ID, the most recent to link to that region.
     */
    private static HashMap<String, RegionPylon> regionPylons = new HashMap<>();
    public static RegionPylon getRegionPylon(String regionID) {
        return regionPylons.getOrDefault(regionID, null);
    }

    public static String getDeepestRegionString(Location loc) {
        ProtectedRegion pr = getDeepestRegion(loc);
        if(pr != null) {
            return pr.getId();
        }
        return null;
    }

    /**
     * Depth is the length of the parent chain; with equal depths the first region in the set is
     * kept, because only a strictly greater depth replaces it. Null when the world has no region
     * manager or no region covers the block.
     */
    public static ProtectedRegion getDeepestRegion(Location loc)
    {
        RegionManager regionManager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(loc.getWorld()));
        if(regionManager == null) {
            return null;
        }
        ApplicableRegionSet applicable = regionManager.getApplicableRegions(BukkitAdapter.asBlockVector(loc));

        ProtectedRegion deepest = null;
        int deepestDepth = -1;
        for (ProtectedRegion region : applicable)
        {
            int depth = 0;
            ProtectedRegion current = region;
            while (current.getParent() != null)
            {
                depth++;
                current = current.getParent();
            }
            if (depth > deepestDepth)
            {
                deepestDepth = depth;
                deepest = region;
            }
        }
        return deepest;
    }

    /**
     * Registers the device class and its menu stack, and adds an advanced recipe built from
     * advanced circuits, a power pylon and an engine unit; the stacks come from instances made
     * with a null location.
     */
    public static void addDevice()
    {
        MinetorioListener.deviceClasses.put(classSpacedNamed, RegionPylon.class);
        ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new RegionPylon(null).getDeviceStack(), false);

        ArrayList<ItemStack> ings = new ArrayList<>();
        ings.add(MineItems.getIndustrialItem("Advanced Circuit", 2));
        ings.add(new PowerPylon(null).getDeviceStack());
        ings.add(MineItems.getIndustrialItem("Engine Unit"));
        RecipeUtils.addDefaultRecipe(new RegionPylon(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
    }
}
