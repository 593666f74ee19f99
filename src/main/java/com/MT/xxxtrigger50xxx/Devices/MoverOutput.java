/*
 * Resolves, for one output direction of a mover, where its items go and how much room is there,
 * then places them one at a time. The world and chunk of the target are fixed at construction for
 * isLoaded, while getInventory looks up the target inventory lazily and keeps the first one it
 * finds. hasSpace and addStack both branch on the IO type: advanced chests, AIR, belts and lifts
 * have their own paths, and every other type goes through getInventory and the slot list from
 * MoverIOCenter.getDynamicSlots. hasSpace applies per-device stack limits, while addStack applies
 * a smaller per-slot cap of its own for some types.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page.ChestPage;

//Object class for storing cached output locations in a mover
public class MoverOutput
{
    private Mover mover;
    private MoverIOCenter.DeviceIOType type;
    /**
     * Inventory found by getInventory; once non-null it is returned on every later call without
     * looking up the target again, since nothing in this class clears it.
     */
    private Inventory cachedInv = null;
    /**
     * Only stored and returned here, through setCachedDynamicSlot and getCachedDynamicSlots.
     */
    private ArrayList<Integer> cachedDynamicSlots = null;
    private boolean placeBothOverride = false;
    //placeBothOverride places items on both sides of a belt
    //It works by treating the mover's facing as BlockFace.SELF, which will then place on both sides assuming the mover is on top of a belt

    //Fields for storing what chunk this mover is outputting into
    private int cX;
    private int cZ;
    private World world;
    private Mover.OutDirection out;

    /**
     * Set by getInventory when the output falls back to a plain block container with no device at
     * the target, and left null otherwise.
     */
    public VanillaDevice vd = null;

    /**
     * The output chunk's world and coordinates are read once here, so isLoaded can test that chunk
     * later without resolving the target location again; the mover must already have a location
     * when this runs.
     */
    public MoverOutput(Mover mover, MoverIOCenter.DeviceIOType type, boolean placeBothOverride, Mover.OutDirection out)
    {
        this.mover = mover;
        setType(type);
        setPlaceBothOverride(placeBothOverride);

        this.world = mover.getLocation().getWorld();
        this.cX = mover.getOutChunk(out).getX();
        this.cZ = mover.getOutChunk(out).getZ();
        this.out = out;
    }

    /**
     * World.isChunkLoaded reports the chunk's state without loading it, so an unloaded target can
     * be skipped cheaply.
     */
    public boolean isLoaded()
    {
        return world.isChunkLoaded(this.cX, this.cZ);
    }

    public Mover getMover()
    {
        return mover;
    }

    public void setMover(Mover mover)
    {
        this.mover = mover;
    }

    /**
     * Tries the typed device cases first, then electric furnaces and combustion generators by
     * class, then plain block containers, then the placer's ender chest; anything unmatched, AIR
     * included, yields null.
     */
    public Inventory getInventory()
    {
        if(cachedInv != null) {
            return cachedInv;
        }

        if(type.equals(MoverIOCenter.DeviceIOType.CHAIN)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(this.out)).getInventory();
            return cachedInv;
        }

        else if(type.equals(MoverIOCenter.DeviceIOType.STANDARD) || type.equals(MoverIOCenter.DeviceIOType.ROCKET_SILO)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(this.out)).getInventory();
            return cachedInv;
        }

        else if(type.equals(MoverIOCenter.DeviceIOType.CRAFTER)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(this.out)).getInventory();
            return cachedInv;
        }

        else if(type.equals(MoverIOCenter.DeviceIOType.AUTODEVICE)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(this.out)).getInventory();
            return cachedInv;
        }

        else if(type.equals(MoverIOCenter.DeviceIOType.ASSEMBLER)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(this.out)).getInventory();
            return cachedInv;
        }

        else if(type.equals(MoverIOCenter.DeviceIOType.TRAIN_STATION)) {
            TrainStation ts = (TrainStation) Device.getDevice(mover.getOutputLocation(this.out));
            cachedInv = ts.getInventory();
            return cachedInv;
        }

        else if(type.equals(MoverIOCenter.DeviceIOType.STORAGE_CART))
        {
            // Searches a 1-block box around the target for the first chest minecart; with none
            // there, null is returned without caching, so the next call searches again, while a
            // found cart's inventory stays cached.
            for(Entity ent : mover.getOutputLocation(this.out).getWorld().getNearbyEntities(mover.getOutputLocation(this.out), 1, 1, 1))
            {
                if(ent.getType().equals(MineMain.version.getMinecartChestEntityType()))
                {
                    StorageMinecart sm = (StorageMinecart) ent;
                    cachedInv = sm.getInventory();
                    return cachedInv;
                }
            }
            return null;
        }

        else if(Device.getDevice(mover.getOutputLocation(this.out)) instanceof ElectricFurnace ef) {
            cachedInv = ef.getInventory();
            return cachedInv;
        }

        else if(Device.getDevice(mover.getOutputLocation(this.out)) instanceof CombustionGenerator cg) {
            cachedInv = cg.getInventory();
            return cachedInv;
        }

        //Special case for a vanilla device that is not an MT device, such as a furnace or hopper
        else if(Device.getDevice(mover.getOutputLocation(this.out)) == null && MoverIOCenter.isBlockHolderIOType(type)) {
            //A dispenser output whose target is another mover gets no inventory
            if (type.equals(MoverIOCenter.DeviceIOType.DISPENSER) && Mover.isMover(mover.getOutputLocation(this.out))) {
                return null;
            }

            VanillaDevice vd = VanillaDevice.getVanillaDevice(mover.getOutputLocation(this.out));
            this.vd = vd;
            cachedInv = vd.getInventory();
            return cachedInv;
        }

        else if(type.equals(MoverIOCenter.DeviceIOType.ENDER_CHEST))
        {
            // Only while the placer is online; otherwise control falls through to the null result
            // and the lookup is tried again on the next call.
            Player player = Bukkit.getPlayer(mover.getPlacerUUID());
            if(player != null && player.isOnline())
            {
                cachedInv = player.getEnderChest();
                return cachedInv;
            }
        }

        //NOTE: AIR returns a null inventory
        cachedInv = null;
        return null;
    }

    /**
     * A belt has space when any of the slots it offers for this mover's position and facing is
     * empty.
     */
    private boolean hasSpaceBelt()
    {
        Belt2 belt = BeltManager.getBelt(mover.getOutputLocation(this.out));
        if(belt == null) {
            return false;
        }

        BlockFace face = getMover().getFacing();
        if(isPlaceBothOverride()) {
            face = BlockFace.SELF;
        }
        for(Belt2.BeltSlot slot : belt.getBeltSlots(mover.getLocation(), face))
        {
            if(belt.getBeltItem(slot) == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same check as hasSpaceBelt, against the lift's slots.
     */
    private boolean hasSpaceLift()
    {
        Lift2 lift = LiftManager.getLift(mover.getOutputLocation(this.out));
        if(lift == null) {
            return false;
        }

        BlockFace face = getMover().getFacing();
        if(isPlaceBothOverride()) {
            face = BlockFace.SELF;
        }
        for(Lift2.LiftSlot slot : lift.getLiftSlots(mover.getLocation(), face))
        {
            if(lift.getLiftItem(slot) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advanced chests need room on some page, AIR always accepts, belts and lifts need one empty
     * slot, and every other type is counted over the dynamic slots of getInventory. A non-positive
     * amount is always accepted, and a missing inventory always refuses.
     */
    public boolean hasSpace(ItemStack itemToAdd, int amount)
    {
        if(amount <= 0) {
            return true;
        }

        MoverIOCenter.DeviceIOType type = getType();
        if (type == MoverIOCenter.DeviceIOType.ADVANCED_CHEST)
        {
            AdvancedChest<?, ?> chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getOutputLocation(this.out));
            if(chest == null) {
                return false;
            }

            int size = chest.getPages().size();
            for(int i=0;i<size;i++)
            {
                ChestPage<?> page = chest.getPageById(i);
                if(TUMaths.hasSpace(page.getBukkitInventory(), itemToAdd, amount)) {
                    return true;
                }
            }
            return false;
        }
        else if(type == MoverIOCenter.DeviceIOType.AIR)
        {
            return true;
        }
        else if(type == MoverIOCenter.DeviceIOType.BELT) {
            return hasSpaceBelt();
        }
        else if(type == MoverIOCenter.DeviceIOType.LIFT) {
            return hasSpaceLift();
        }

        Inventory inv = getInventory();
        if(inv == null) {
            return false;
        }

        // Only these slots are counted, and indices outside the inventory are skipped.
        ArrayList<Integer> slots = MoverIOCenter.getDynamicSlots(itemToAdd,this, this.out);
        ItemStack checkStack = itemToAdd;
        Material checkType = itemToAdd.getType();
        // Tools are compared with damage cleared on clones, so a worn pickaxe and a new one count
        // as the same item for space and stack limits; the stored stacks themselves are not
        // changed.
        boolean normalizeDamage = MineUtil.isTool(checkType);
        if (normalizeDamage) {
            checkStack = itemToAdd.clone();
            ItemMeta clonedMeta = checkStack.getItemMeta();
            if (clonedMeta instanceof Damageable clonedDmg) {
                clonedDmg.setDamage(0);
                checkStack.setItemMeta(clonedDmg);
            }
        }
        // Barrel treatment makes the per-device limit use the BARREL rules whatever the real
        // target type is.
        MoverIOCenter.DeviceIOType ioType = mover.hasMod(Mover.MoverMod.BARREL_TREATMENT)
            ? MoverIOCenter.DeviceIOType.BARREL : type;
        int deviceLimit = this.getMaxStackSize(itemToAdd, ioType);
        int slotLimit = checkType.getMaxStackSize();
        boolean stackOverride = mover.hasMod(Mover.MoverMod.STACK_OVERRIDE);
        // The device limit applies unless stack override is on or the possibly substituted type is
        // a container; containers are limited only by slot space.
        boolean deviceStackLimit = !stackOverride && !MoverIOCenter.isContainer(ioType);

        int totalStored = 0;
        int freeSpace = 0;
        ItemStack[] contents = inv.getContents();
        int size = slots.size();
        for(int i=0;i<size;i++) {
            int slotIndex = slots.get(i).intValue();
            if(slotIndex < 0 || slotIndex >= contents.length) {
                continue;
            }

            ItemStack stack = contents[slotIndex];
            if(stack == null) {
                // An empty slot counts as room for a full vanilla stack of the item.
                freeSpace += slotLimit;
            }
            else {
                int amountInStack = stack.getAmount();
                ItemStack compareStack = stack;
                if (normalizeDamage && stack.getType() == checkType) {
                    ItemMeta meta = stack.getItemMeta();
                    if (meta instanceof Damageable dmg && dmg.getDamage() > 0) {
                        compareStack = stack.clone();
                        ItemMeta clonedMeta = compareStack.getItemMeta();
                        if (clonedMeta instanceof Damageable clonedDmg) {
                            clonedDmg.setDamage(0);
                            compareStack.setItemMeta(clonedDmg);
                        }
                    }
                }

                // Similar items already stored count against the device limit whatever slot they
                // fill, full or not; reaching the limit refuses at once.
                if (deviceStackLimit && compareStack.getType() == checkType && compareStack.isSimilar(checkStack)) {
                    totalStored += amountInStack;
                    if(totalStored >= deviceLimit) {
                        return false;
                    }
                }

                // Full slots and slots holding other items add no room.
                if(amountInStack >= slotLimit) {
                    continue;
                }
                if (compareStack.getType() != checkType) {
                    continue;
                }
                if (compareStack.isSimilar(checkStack)) {
                    freeSpace += slotLimit-amountInStack;
                }
            }

            // Without a device limit, the scan stops as soon as enough free room is found.
            if(!deviceStackLimit) {
                if(freeSpace >= amount) {
                    return true;
                }
            }
            else if(totalStored >= deviceLimit) {
                return true;
            }

        }

        // Example: device limit 9, eight similar items stored and one empty slot; amount 1 passes
        // since 8 + 1 <= 9, amount 2 fails.
        if(freeSpace < amount) {
            return false;
        }

        if(deviceStackLimit)
        {
            if (totalStored + amount <= deviceLimit) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Cached per material only, so the IO type given on the first call for a material decides the
     * value returned for it afterwards.
     */
    private HashMap<Material, Integer> maxStackSizes = new HashMap<>();

    private int getMaxStackSize(ItemStack itemToAdd, MoverIOCenter.DeviceIOType type)
    {
        Material matType = itemToAdd.getType();
        if(maxStackSizes.containsKey(matType)) {
            return maxStackSizes.get(matType);
        }
        int stackSize = MineUtil.getMoverMaxStackSize(matType, type);
        maxStackSizes.put(matType, stackSize);
        return stackSize;
    }

    /**
     * Inserts exactly one item, never the stack's full amount; when no slot has room the item is
     * simply not placed, and toggle only matters for belts with the alternate output mod.
     */
    public void addStack(ItemStack stack, boolean toggle)
    {
        //Advanced chests are handled specially
        if(getType().equals(MoverIOCenter.DeviceIOType.ADVANCED_CHEST))
        {
            // The first page with room for one item takes it.
            AdvancedChest<?, ?> chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getOutputLocation(this.out));
            for(int i=0;i<=chest.getPages().size()-1;i++)
            {
                ChestPage<?> page = chest.getPageById(i);
                Inventory inventory = page.getBukkitInventory();
                if(TUMaths.hasSpace(inventory, stack, 1))
                {
                    ItemStack addStack = stack.clone();
                    addStack.setAmount(1);
                    inventory.addItem(addStack);
                    return;
                }
            }
            return;
        }

        //AIR is handled specially
        else if(getType().equals(MoverIOCenter.DeviceIOType.AIR))
        {
            //It uses a separate drop location not needed by other types, so the drop logic is handled separately
            Location out = getMover().getOutputDropLocation();
            ItemStack dropStack = stack.clone();
            dropStack.setAmount(1);
            Item item = out.getWorld().dropItem(out,dropStack);
            // Velocity is reset to zero so the item stays at the drop location.
            item.setVelocity(new Vector());
            // The sound plays only when a player is within 16 blocks, at volume 0.1.
            if(TUMaths.isPlayerNearby(out, 16)) {
                out.getWorld().playSound(out, Sound.BLOCK_DISPENSER_DISPENSE, 0.1f, 1.0f);
            }
            return;
        }

        //LIFT is handled specially
        else if(getType().equals(MoverIOCenter.DeviceIOType.LIFT))
        {
            Lift2 lift = LiftManager.getLift(mover.getOutputLocation(this.out));

            if (lift == null) {
                return;
            }

            ItemStack beltStack = stack.clone();
            beltStack.setAmount(1);

            BlockFace face = getMover().getFacing();
            if(isPlaceBothOverride()) {
                face = BlockFace.SELF;
            }
            for(Lift2.LiftSlot slot : lift.getLiftSlots(getMover().getLocation(), face))
            {
                if(lift.getLiftItem(slot) == null) {
                    lift.setLiftItem(beltStack, slot);
                    break;
                }
            }
            return;
        }

        //BELT is handled specially
        else if(getType().equals(MoverIOCenter.DeviceIOType.BELT))
        {
            Belt2 belt = BeltManager.getBelt(mover.getOutputLocation(this.out));

            if (belt == null) {
                return;
            }

            ItemStack beltStack = stack.clone();
            beltStack.setAmount(1);

            BlockFace face = getMover().getFacing();
            if(isPlaceBothOverride()) {
                face = BlockFace.SELF;
            }

            List<Belt2.BeltSlot> beltSlots = belt.getBeltSlots(getMover().getLocation(), face);
            // Alternate output keeps half the slots, chosen by toggle: with slots [a, b], toggle
            // keeps b and otherwise a; with [a, b, c, d], toggle keeps [b, a] and otherwise [c,
            // d]. Other sizes are left as they are.
            if(mover.hasMod(Mover.MoverMod.ALTERNATE_OUTPUT))
            {
                int size = beltSlots.size();
                if (size == 2) {
                    if (toggle) {
                        beltSlots.remove(0);
                    }
                    else {
                        beltSlots.remove(1);
                    }
                }
                if (size == 4) {
                    if (toggle) {
                        Collections.reverse(beltSlots);
                    }
                    beltSlots.remove(0);
                    beltSlots.remove(0);
                }
            }

            // The item goes into the first empty remaining slot; if none is empty it is not
            // placed.
            for(Belt2.BeltSlot slot : beltSlots)
            {
                if(belt.getBeltItem(slot) == null) {
                    belt.setBeltItem(beltStack, slot);
                    break;
                }
            }
            return;
        }

        int stackSize = stack.getType().getMaxStackSize();

        // Crafters, autodevices and barrel treatment cap each slot at a fraction of the vanilla
        // stack: 64 gives 64/8 + 1 = 9, 16 gives 3 and 1 gives 1. Stack override skips the cap.
        if(!getMover().hasMod(Mover.MoverMod.STACK_OVERRIDE))
        {
            if (getType().equals(MoverIOCenter.DeviceIOType.CRAFTER)
                || getType().equals(MoverIOCenter.DeviceIOType.AUTODEVICE)
                || getMover().hasMod(Mover.MoverMod.BARREL_TREATMENT)) {
                stackSize = (int) Math.floor(stackSize / 8);
                if (stackSize < 0) {
                    stackSize = 1;
                }
                else {
                    stackSize += 1;
                }
            }
        }

        Inventory inv = getInventory();

        // The first empty slot gets a new single item, or else the first similar stack under the
        // cap grows by one; either way at most one item is added.
        for(int slot : MoverIOCenter.getDynamicSlots(stack, this, this.out))
        {
            if(!TUItems.isValid(inv.getItem(slot)))
            {
                ItemStack newStack = stack.clone();
                newStack.setAmount(1);
                inv.setItem(slot, newStack);
                break;
            }
            else {
                ItemStack invStack = inv.getItem(slot);
                if (stack.isSimilar(invStack))
                {
                    if (invStack.getAmount() < stackSize)
                    {
                        invStack.setAmount(invStack.getAmount()+1);
                        inv.setItem(slot, invStack);
                        break;
                    }
                }
            }
        }

    }

    public MoverIOCenter.DeviceIOType getType()
    {
        return type;
    }

    public void setType(MoverIOCenter.DeviceIOType type)
    {
        this.type = type;
    }

    public void setCachedDynamicSlot(ArrayList<Integer> slots) {
        this.cachedDynamicSlots = slots;
    }

    public ArrayList<Integer> getCachedDynamicSlots() {
        return cachedDynamicSlots;
    }

    public boolean isPlaceBothOverride()
    {
        return placeBothOverride;
    }

    public void setPlaceBothOverride(boolean placeBothOverride)
    {
        this.placeBothOverride = placeBothOverride;
    }
}
