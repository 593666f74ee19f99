/*
 * Implements a power-driven laser turret that uses no ammo or cartridge and is registered as a
 * craftable defense device. Each shot in shootTarget plays a sound and draws a red dust beam from
 * the block centre to the target, with distance checks against the nearest player. A smoke puff
 * follows five ticks later. It then deals laser damage that the placer's "Laser Upgrades" tech and
 * a player target raise, and that armor lowers.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.xxxtrigger50xxx.Devices.Turret;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class LaserTurret extends Turret {

	private static final long serialVersionUID = 6833323692496618403L;
	
	/**
	 * The location may be null, as addDevice does when it builds throwaway instances only to get
	 * their item stacks.
	 */
	public LaserTurret(Location loc) {
		super(loc);
		//defaults
		deviceName = "Laser Turret";
		setActionPower(20);
		cooldown = 2;
	}

	@Override
	public ItemStack getAmmo() {
		//uses no ammo
		return null;
	}
	
	@Override
	public ItemStack getCartidge() {
		return null;
	}
	
	/**
	 * Shared by every laser turret: red dust of size 1 for each point of the beam.
	 */
	private static Particle.DustOptions dust = new Particle.DustOptions(Color.RED, 1);

	@Override
	public void shootTarget(Location shootSpot, Entity target, Location targetLoc, ArrayList<Location> line) {
		// Centre of the turret block, offset by 0.5 on each axis; the beam and smoke start here,
		// while shootSpot supplies the world and the sound position.
		Location shootSpotf = this.getLocation().add(0.5, 0.5, 0.5);
		//laser effect
		
		World world = shootSpot.getWorld();
		// Sound plays only within nearDistance of the closest player, and particles only within
		// distantDistance, so far-off turrets still deal damage without effects.
		if(closestPlayerDistance <= MineMain.nearDistance) {
			world.playSound(shootSpot, Sound.ITEM_FIRECHARGE_USE, 0.5F, 1.2F);
		}
		
		if(closestPlayerDistance <= MineMain.distantDistance) {
			// Points are spaced 0.5 blocks apart along the line to the target, with one dust
			// particle at each.
			for (Location loc : MineUtil.getLocationLine(shootSpotf, targetLoc, 0.5)) {
				world.spawnParticle(MineMain.version.getDustParticle(), loc, 1, dust);
		    }
			
			// Runs smokeEffect on the main thread 5 ticks after the shot, once the beam has been
			// drawn.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			    @Override
			    public void run() {
			        smokeEffect(shootSpotf);
			    }
			}, 5L);
		}
		
		LivingEntity lent = (LivingEntity) target;
	
		// Worked values: 8 base; with the placer's tech 12; against a player 24, or 36 with the
		// tech; armor reduction is applied last.
		double damage = 8;
		
		//boost only if the placer has the tech
		if(getPlacerUUIDString() != null) {
			PlayerData pd = PlayerData.getPlayerData(getPlacerUUIDString());
			if(pd != null) {
				if(pd.hasTech("Laser Upgrades")) {
					damage *= 1.5;
				}
			}
		}
		
		//do x3 damage if we're hitting a player only
		if(lent.getType() == EntityType.PLAYER) {
			damage *= 3;
		}
		
		damage = MineUtil.applyArmorReductionLaser(lent, damage);
		
		lent.damage(damage);
	}

	@Override
	public boolean allowedToShoot() {
		//no extra precondition
		return true;
	}
	
	/**
	 * Spawns 9 smoke particles (i runs from 0 to 8 inclusive) at random x and z offsets within 0.5
	 * of the shoot point, all at the same height and nearly motionless.
	 */
	public void smokeEffect(Location shootPoint) {
		Random random = new Random();
        double radius = 0.5;
        for (int i = 0; i <= 8; i++) {
            double offsetX = (random.nextDouble() * 2 - 1) * radius;
            double offsetY = 0;
            double offsetZ = (random.nextDouble() * 2 - 1) * radius;
            Location particleLocation = shootPoint.clone().add(offsetX, offsetY, offsetZ);
            particleLocation.getWorld().spawnParticle(MineMain.version.getSmokeParticle(), particleLocation, 1, 0.0D, 0D, 0D, 0.00001);
        }
	}
	
	@Override
	public int getGridScore() {
		return 2;
	}

	/**
	 * Registers the device class, menu entry and crafting recipe, as the other devices do.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put("Laser Turret", LaserTurret.class);
		// The same registry name is used in both deviceClasses and the menu, which ties saved
		// devices to this class.
		ItemMenu.registerDeviceStack("Laser Turret", ItemMenu.Category.DEFENSE, new LaserTurret(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		ings.add(MineItems.getIndustrialItem("Advanced Circuit", 2));
		ings.add(MineItems.getIndustrialItem("Glass Prism", 2));
		RecipeUtils.addDefaultRecipe(new LaserTurret(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, false);
	}

}
