/*
 * Keeps the upkeep devices on its power grid running by repairing them with parts from its own
 * inventory. On each action it walks every connected device whose upkeep has run out, takes the
 * matching repair item from its storage, consumes one unless productivity grants a free repair,
 * and resets that device's action count. Per-station counters of parts used, and a live count of
 * devices awaiting repair, are shown in the extra info lore.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class MaintenanceStation extends Device {
    private static final long serialVersionUID = 1L;

    private static String classSpacedNamed = "Maintenance Station";

    public MaintenanceStation(Location loc) {
        super(loc);

        setMaterial("RESIN_BRICK_SLAB");
        deviceName = classSpacedNamed;

        setActionTimer(15);
        setActionPower(1);
        setIdlePower(0);
        setGridRange(0);

        setUseUI(true);
        setOpenable(true);
        useAutoSlots();
        useAutoUI();

        setModuleSlots(3);
        setUseProdModules(true);

        displayYScaleShift = -1;

        updateDeviceHeadItem();
    }

    public void visualUpdate(boolean nearbyPlayer) {
        visualIconUpdate(nearbyPlayer, Material.SPYGLASS, .5);
    }

    public void updateUI() {
        useAutoUI();
    }

    /**
     * Running totals of parts actually consumed; free productivity repairs are not counted.
     */
    private int nRepairs = 0;
    private int aRepairs = 0;

    @Override
    public ArrayList<String> extraInfoLore() {
        ArrayList<String> lore = new ArrayList<String>();
        if (getGrid() == null)
            return lore;

        // Uses the same test as action(), so this includes broken devices the station cannot
        // repair for lack of parts.
        int damaged = 0;
        for (Device d : getGrid().getConnectedDevices().keySet())
            if (d.usesUpkeep())
                if (d.actionsRemaining <= 0)
                    damaged++;
        lore.add(MineUtil.colon(" Repairs Needed", damaged + ""));
        lore.add(MineUtil.colon(" Spare Parts Used", nRepairs + ""));
        lore.add(MineUtil.colon(" Adv. Spare Parts Used", aRepairs + ""));
        return lore;
    }

    public void action() {
        if (getGrid() == null)
            return;

        // Several devices can be repaired in one action, each costing its own item.
        for (Device d : getGrid().getConnectedDevices().keySet()) {
            if (d.usesUpkeep()) {
                if (d.actionsRemaining <= 0) {
                    ItemStack repairStack = d.getRepairStack();

                    // A device with no repair item, or one this station does not stock, is skipped
                    // without advancing productivity.
                    if (repairStack == null)
                        continue;

                    ItemStack invStack = getInputStack(repairStack);

                    if (invStack == null)
                        continue;

                    // Productivity modules build up progress; every 100 points makes one repair free.
                    if (getModuleRateProductivity() > 0)
                        setProdAccumulation(getProdAccumulation() + getModuleRateProductivity());

                    boolean freeUpkeep = false;

                    // Example: with a productivity rate of 25, accumulation goes 25, 50, 75, 100
                    // over four repairs, so the fourth is free and accumulation drops back to 0.
                    if (getProdAccumulation() >= 100) {
                        setProdAccumulation(getProdAccumulation() - 100);
                        freeUpkeep = true;
                    }

                    // Both checks run, so the counters follow whichever item type the device's
                    // repair stack matched.
                    if (!freeUpkeep && MineItems.isIndustrialItem(invStack, "Spare Parts"))
                        nRepairs++;
                    if (!freeUpkeep && MineItems.isIndustrialItem(invStack, "Advanced Spare Parts"))
                        aRepairs++;

                    if (!freeUpkeep)
                        invStack.setAmount(invStack.getAmount() - 1);

                    // Repaired devices get the full action count again, whether the repair was
                    // free or paid.
                    d.actionsRemaining = Device.BREAK_AFTER_ACTIONS;

                    // The sound plays only when a player is within 8 blocks.
                    if (closestPlayerDistance <= 8)
                        getWorld().playSound(getLocation(), Sound.ITEM_WOLF_ARMOR_REPAIR, 1F, 1.5F);
                }
            }
        }
    }

    public static void addDevice() {
        MinetorioListener.deviceClasses.put(classSpacedNamed, MaintenanceStation.class);
        ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, (new MaintenanceStation(null)).getDeviceStack(), true);

        ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
        ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
        ings.add(new ItemStack(Material.IRON_BLOCK));

        RecipeUtils.addDefaultRecipe(new MaintenanceStation(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, false);
    }

}
