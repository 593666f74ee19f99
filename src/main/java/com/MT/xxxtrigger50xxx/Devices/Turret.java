/*
 * Runs a slab-shaped defensive device that, on each action call, checks grid power, cooldown,
 * nearby players and ammo, then scans a cube around itself for living enemies and players and
 * fires at the first one visible from one of four side shooting points. A shot takes one ammo
 * item, places or drops a cartridge, calls shootTarget, resets the cooldown and charges grid
 * power, and at most one shot happens per call. getAmmo, getCartidge, shootTarget, postShoot and
 * allowedToShoot return null, do nothing or return true here. The controller's mode (0 mob, 1
 * peacekeeper, 2 PVP) and its inclusion or exclusion name list decide through canPVP which players
 * may be targeted.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Defense.TurretController;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Slab;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Turret extends Device{
	
	private static final long serialVersionUID = 7571974070728037027L;
	private Material turretMat = Material.BOW;
	/**
	 * Number of action calls skipped after a shot: with 3, the timer counts 3→2→1→0 over three
	 * calls and the fourth call may fire again.
	 */
	public int cooldown = 3;
	public int cooldownTimer = 0;
	/**
	 * Half-width of the cube scanned for targets; action also returns early when the closest
	 * player is farther than twice this, e.g. 32 blocks for 16.
	 */
	public int range = 16;
	private transient Item item = null;
	/**
	 * Null means no controller, which isMobTurret treats as mob-only targeting.
	 */
	public transient TurretController controller;
	
	public Turret(Location loc) {
		super(loc);
		setMaterial("BLACKSTONE_SLAB");
		this.deviceName = "Turret";
		setActionTimer(1);
		setGridRange(0);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		useAutoSlots();
	}



	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		// A bottom slab shows the icon half a block up, and a top slab shows it a quarter block
		// down with visualIconOnBottom set.
		if(!isUpperTurret()) {
			this.visualIconOnBottom = false;
			visualIconUpdate(nearbyPlayer, turretMat, 0.50);
		}else {
			this.visualIconOnBottom = true;
			visualIconUpdate(nearbyPlayer, turretMat, -0.25);
		}
	}
	
	@Override
	public void cleanup() {
		if(item != null) {			
			item.remove();
		}
	}
	
	/**
	 * Adds the entity's UUID to the shared scoreboard team "aggroTurrets", registering it on first
	 * use, sets the team colour to red and turns on glowing.
	 */
	public static void setGlowColor(Entity entity, ChatColor color) {
		Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
		Team team = scoreboard.getTeam("aggroTurrets");

        if (team == null) {
            team = scoreboard.registerNewTeam("aggroTurrets");
        }

        team.setColor(ChatColor.RED);
        team.addEntry(entity.getUniqueId().toString());
        entity.setGlowing(true);
    }
	
	@Override
	public void action() {
		// Glow is cleared on every call and turned back on below only while a targetable player is
		// near a controlled turret.
		alwaysShowVisual = true;
		if(visualItem != null) {
			visualItem.setGlowing(false);
		}
		if(this.getGrid() == null) {return;}
		if(!isPowered()) {return;}
		// The grid power check applies only when shooting costs power.
		if(this.getActionPower() > 0) {		
			if(!this.getGrid().hasPower(this.getActionPower())) {
				this.setFailReason("Not enough power to shoot.");
				return;
			}
		}
		if(cooldownTimer > 0) {
			this.cooldownTimer--;
			this.setFailReason("On cooldown");
			return;
		}
		// With no player within twice the range, nothing is scanned and no fail reason is set.
		if(closestPlayerDistance > range * 2) {return;}
		
		if(!hasAmmo()) {
			this.setFailReason("Missing ammo");
			return;
		}
		if(!allowedToShoot()) {
			return;
		}
		boolean playSound = false;
		boolean hasTarget = false;
		// A removed controller is dropped, which returns the turret to mob targeting for this and
		// later calls.
		if(controller != null) {
			if(controller.isRemoved()) {
				controller = null;
			}
		}
		
		if(controller != null) {
			if(visualItem != null) {				
				if(isPVP() || isPeacekeeper()) {
					
					// Warns players by making the icon glow red when any player within twice the
					// range passes canPVP.
					for(Player p : MinetorioListener.getNearbyPlayers(this.getLocationREADONLY(), this.range*2)) {
						if(!canPVP(p)) {continue;}
						visualItem.setGlowing(true);
						Turret.setGlowColor(this.visualItem, ChatColor.RED);
					}
					
				}
			}
		}
		
		for(Entity entity : this.getLocation().getWorld().getNearbyEntities(this.getLocation(), range, range, range)) {
			
			// Power is checked again per entity so that a grid which ran short mid-scan stops the
			// search.
			if(!this.getGrid().hasPower(this.getActionPower())) {break;}
						
			if(entity instanceof LivingEntity) {
				if(entity.isDead()) {continue;}
				
				if(entity instanceof Enemy || entity instanceof Player) {
					
					// Peacekeeper turrets skip players who are not combat-tagged before any other
					// check.
					if(this.isPeacekeeper() && entity.getType() == EntityType.PLAYER) {
						if(!MinetorioListener.combatTagged.containsKey(entity.getUniqueId())) {continue;}
					}
					LivingEntity lent = (LivingEntity) entity;
					if(!hasAmmo()) {
						this.setFailReason("Missing ammo");
						break;
					}
					
					// Players need a controller and canPVP, while Enemy mobs pass with no further
					// filter.
					if(lent.getType() == EntityType.PLAYER) {
						if(controller == null) {continue;}
						Player p = (Player) lent;
						if(!canPVP(p)) {continue;}
					}
					
					
					Location eyeLocation = lent.getEyeLocation();
					
					for (Location shootSource : getShootingPoints()) {	
					
						// Points every quarter block from the shooting point to the target's eyes,
						// handed to shootTarget.
						ArrayList<Location> line = MineUtil.getLocationLine(shootSource, eyeLocation, .25);
						
						// Line of sight is tested to the target's feet location, not to the eye
						// location used for the line.
						if(!hasLOS(shootSource, entity)) {continue;}
											
						if(this.getAmmo() != null) {
							TUMaths.removeStackAmount(this.getInventory(), getAmmo(), 1);
						}
						
						// The cartridge is written only after ammo is removed, so a shot that
						// draws ammo also yields a cartridge when one is defined.
						if(getCartidge() != null) {
							// The spent cartridge goes into an empty output slot; an output slot of
							// -1 means none, so it is dropped at the block center instead.
							if(this.getOutputSlot() != -1) {
								this.getInventory().setItem(this.getOutputSlot(), this.getCartidge());
							}else {								
								this.getLocation().getWorld().dropItemNaturally(TUMaths.centerLocation(this.getLocation(), 1.0), this.getCartidge());
							}
						}
						
						shootTarget(shootSource, entity, eyeLocation, line);

						cooldownTimer = cooldown;
						hasTarget = true;
						postShoot();
						
						this.getGrid().consumePower(this, this.getActionPower());
						this.setConsumingPower(true);
						// Stops after the first shooting point that fires; hasTarget then ends the
						// entity loop as well.
						break;
					}
				}
			}
			if(hasTarget) {break;}
		}
		if(!hasTarget) {
			this.setFailReason("No Target");
		}
	}

	/**
	 * The placer and spectators are never targets; both controller modes then apply the name list,
	 * where exclusion rejects listed names and inclusion rejects unlisted ones. Peacekeeper mode
	 * also needs a combat tag. controller is only read after isPeacekeeper or isPVP, which require
	 * it to be non-null, and a mob turret rejects every player.
	 */
	public boolean canPVP(Player player) {
		if (this.getPlacerUUID().equals(player.getUniqueId())) {return false;}
		if (player.getGameMode() == GameMode.SPECTATOR) {return false;}
		
		if (isPeacekeeper()) {
			if (!MinetorioListener.combatTagged.containsKey(player.getUniqueId())) {return false;}
			if (controller.isExclusion() && controller.inList(player.getName())){return false;}
			if (controller.isInclusion() && !controller.inList(player.getName())){return false;}
		}
		
		if (isPVP()) {
			if (controller.isExclusion() && controller.inList(player.getName())){return false;}
			if (controller.isInclusion() && !controller.inList(player.getName())){return false;}
		}
		if (isMobTurret()) {return false;}
		
		return true;
	}



	/**
	 * Additional code bolted on after a turret shoots
	 */
	public void postShoot() {}



	/**
	 * By default there are no restrictions
	 */
	public boolean allowedToShoot() { return true;}



	/**
	 * Casts a block ray over the exact source-to-target distance, ignoring fluids and passable
	 * blocks; any block hit counts as blocked.
	 */
	public boolean hasLOS(Location source, Entity target) {
		Vector direction = target.getLocation().toVector().subtract(source.toVector());
		double distance = direction.length();
		direction.normalize();

		// Cast a ray from source to target
		RayTraceResult result = source.getWorld().rayTraceBlocks(source, direction, distance,
				FluidCollisionMode.NEVER, true);
		
		if(result == null) {return true;}
		
		return false;
	}



	/**
	 * No ammo type means ammo is never needed; otherwise any input stack similar to the ammo item
	 * is enough.
	 */
	public boolean hasAmmo() {
		if(this.getAmmo() != null) {
			for(ItemStack inStack : this.getInputItemsAsClones()) {
				if(inStack.isSimilar(getAmmo())) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	public ItemStack getAmmo() {
		return null;
	}
	
	public ItemStack getCartidge() {return null;}



	public void shootTarget(Location shootSource, Entity target, Location targetLocation, ArrayList<Location> line) {
		
	}
	
	/**
	 * Fires with zero spread and tags the arrow with "MT Turret" metadata so later handlers can
	 * tell turret arrows apart.
	 */
	public Arrow shootArrow(Location from, Location to, double speed) {
		// Calculate the direction vector from source to target
		Vector direction = to.toVector().subtract(from.toVector()).normalize();

		// Spawn the arrow at the calculated location
		Arrow arrow = from.getWorld().spawnArrow(from, direction, (float)speed, 0);
		
		arrow.setMetadata("MT Turret", new FixedMetadataValue(MineMain.getPlugin(), "MT Turret"));

		return arrow;
	}


	/**
	 * Steps one block horizontally toward the target, then one more block along the 3D direction;
	 * e.g. shoot point (0,64,0) and target (10,64,0) give (1,64,0), then (2,64,0).
	 */
	public Location getProjectileSpawnLocation(Location shootPoint, Location target) {
		Location endLocation = target;
		Location startLocation = shootPoint;
		
		// Calculate direction vector for the arrow
		Vector directionFlat = endLocation.toVector().subtract(startLocation.toVector()).setY(0).normalize();
		
		// Calculate the start location for the arrow
		startLocation = startLocation.clone().add(directionFlat);
		
		// Calculate direction vector for the arrow
		Vector direction = endLocation.toVector().subtract(startLocation.toVector()).normalize();
		
		Vector offset = direction.clone().multiply(1);
		
		return startLocation.clone().add(offset);
	}


	/**
	 * Each point is the centre of one side face of the turret block, half a block up; e.g. the
	 * north neighbour at z−1 plus 1 lands on the turret's own north face at z.
	 */
	public ArrayList<Location> getShootingPoints() {
		ArrayList<Location> locs = new ArrayList<Location>();
		Block block = this.getLocation().getBlock();
		
		// Calculate shooting points
		locs.add(block.getRelative(BlockFace.NORTH).getLocation().add(0.5, 0.5, 1));
		locs.add(block.getRelative(BlockFace.EAST).getLocation().add(0, 0.5, 0.5));
		locs.add(block.getRelative(BlockFace.SOUTH).getLocation().add(0.5, 0.5, 0));
		locs.add(block.getRelative(BlockFace.WEST).getLocation().add(1, 0.5, 0.5));
		
		return locs;
	}

	public boolean isPeacekeeper() {
		if(controller != null) {
			if(controller.mode == 1) {return true;}
		}
		return false;
	}
	public boolean isPVP() {
		if(controller != null) {
			if(controller.mode == 2) {return true;}
		}
		return false;
	}
	public boolean isMobTurret() {
		// No controller, or a controller in mode 0, means a mob turret.
		if(controller != null && controller.mode != 0) {return false;}
		return true;
	}
	
	/**
	 * The slab half is read once and cached, so later changes to the block's slab type do not
	 * change the icon offset.
	 */
	private transient boolean cachedTurret = false;
	private transient boolean isUpper = false;
	public boolean isUpperTurret() {
		if(cachedTurret) {
			return isUpper;
		}
		
		Block block = this.getLocation().getBlock();
		BlockData blockData;
		if ((blockData = block.getBlockData()) instanceof Slab) {
		    Slab slab = (Slab) blockData;
		    if (slab.getType()==Slab.Type.TOP) {
		    	isUpper = true;
		    }
		}
		cachedTurret = true;
		return isUpper;
	}
	
}
