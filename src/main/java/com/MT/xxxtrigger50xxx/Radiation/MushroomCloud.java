/*
 * Draws a timed particle mushroom cloud at a fixed origin, and can damage living entities caught
 * by its ground shockwave. Each run call is one step. It turns the tick count into a progress
 * value and sets the shared reverse flag, then calls the layer methods; several of them read that
 * flag, so it must be set first. In the first half of the lifetime every layer grows. In the
 * second half the cap and upper ring stay at their final place while the stem, base clouds, ground
 * fill and crown shrink with a fading value. Fireballs and the shockwave, whose last radius is
 * kept between ticks, only appear early, and the task cancels itself once the tick count reaches
 * the lifetime.
 */
package com.MT.xxxtrigger50xxx.Radiation;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.SmallFireball;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class MushroomCloud extends BukkitRunnable {

    private final Location origin;
    private final int maxTicks;
    private int tick = 0;

    private final Random random = new Random();

    private final double maxHeight = 80;
    private final double maxRadius = 35;
    private final int particlesPerTick = 120;

    /**
     * Set by run on every call before any layer is drawn; true during the second half of the
     * lifetime.
     */
    private boolean reverse = false;

    /**
     * Starts at 9 because spawnShockwave's radius formula gives (3 + 0) * 3 = 9 at progress 0.
     */
    private double lastShockRadius = 9; // the shockwave's radius at progress 0

    /**
     * When false the shockwave is still drawn but hurts nobody.
     */
    public boolean doDamage = true;

    public MushroomCloud(Location origin, int lifetimeTicks) {
        // Cloned so later changes to the caller's Location do not move the cloud.
        this.origin = origin.clone();
        this.maxTicks = lifetimeTicks;
    }

    @Override
    public void run() {

        // With a lifetime of 0 the first call cancels here, so the division below never divides by
        // zero.
        if (tick >= maxTicks) {
            cancel();
            return;
        }

        // Progress runs from 0 toward 2 over the lifetime, e.g. tick 30 of 100 gives 0.6; values
        // above 1 mark the second half.
        double progress = (double) tick / maxTicks;
        progress *= 2;
        reverse = false;

        // For seamless transition (1.0 at exactly 50% time)
        double reverseProgress = 1.0;
        // Example: tick 75 of 100 gives progress 1.5, so reverseProgress = 0.5 * 0.75 = 0.375 and
        // progress is pinned at 1; the fading value starts near 0.75 and falls toward 0 by the
        // end.
        if (progress > 1) {
            reverse = true;
            reverseProgress = 2.0 - progress; // maps 1to0 after 50%
            reverseProgress *= 0.75;
            if (reverseProgress < 0) reverseProgress = 0;
            progress = 1.0;
        }

        // Both get the clamped progress, so in the second half they keep their final size and
        // colour and only thin out through reverseProgress.
        spawnCap(progress, reverseProgress);
        spawnSurfaceCloud(progress, reverseProgress);

        if (!reverse) {
            spawnStem(progress);
            spawnBaseClouds(progress);
            spawnGroundFill(progress,reverseProgress);
            // The crown runs four times faster, reaching full height a quarter of the way through
            // the first half.
            spawnBottomCrown(progress * 4);
        } else {

            // The stem gets reverseProgress scaled by 1.25, starting near 0.94 and shrinking with
            // it.
            spawnStem(reverseProgress * 1.25);
            spawnBaseClouds(reverseProgress);
            spawnGroundFill(reverseProgress,reverseProgress);
            spawnBottomCrown(reverseProgress * 4);

        }
        // Only drawn while progress * 4 is at most 1, the first eighth of the lifetime; in the
        // second half progress is 1, so it is skipped.
        spawnShockwave(progress * 4);

        // Half of ticks try a fireball, but spawnFireballArc only fires while progress is at most
        // 0.5, the first quarter of the lifetime.
        if (Math.random() <= 0.5) {
            spawnFireballArc(1, 0.4, progress);
        }
        tick++;
    }

    /**
     * Draws a column of dust starting a third of maxHeight above the origin; nothing appears until
     * progress passes 0.26, and height and particle count grow after that.
     */
    private void spawnStem(double progress) {

        if (progress <= 0.26) return;

        progress -= 0.26;

        // Height uses only the progress past 0.26, so an input of 0.76 gives 60 * easeOut(0.5) =
        // 52.5.
        double height = 60 * easeOut(progress);
        double radius = 4 + progress * 2;

        if (progress > 0.75) {
            radius *= 1 - (progress - 0.75);
        }

        // Count uses the original progress again, e.g. 40 * 0.76 = 30 particles.
        int count = (int) (40 * (progress + 0.26));

        for (int i = 0; i < count; i++) {

            double y = random.nextDouble() * height;
            double angle = random.nextDouble() * Math.PI * 2;
            double r = random.nextDouble() * radius;

            double x = Math.cos(angle) * r;
            double z = Math.sin(angle) * r;

            // spawn closer to ground underneath cap
            Location loc = origin.clone().add(x, y + maxHeight / 3 + progress * 3, z);

            double t;

            // Blend factor from the original progress: fire orange below 0.4, smoke above 0.65,
            // and e.g. 0.5 gives t = 0.4.
            if ((progress + 0.26) < 0.4) {
                t = 0.0;
            } else if ((progress + 0.26) > 0.65) {
                t = 1.0;
            } else {
                t = ((progress + 0.26) - 0.4) / 0.25;
            }

            // In reverse the stem is drawn as smoke only.
            if (!reverse) spawnDust(loc, lerpColor(Color.fromRGB(255, 120, 0), getSmokeColor(progress), t), 1.2f, new Vector(x * 0.02, 0.15 + random.nextDouble() * 0.1, z * 0.02));
            else spawnDust(loc,getSmokeColor(progress), 1.2f, new Vector(x * 0.02, 0.15 + random.nextDouble() * 0.1, z * 0.02));
        }
    }

    /**
     * Draws the cap as dust points around an eased height above the origin, growing from a
     * squashed full sphere to a dome whose radius goes from 12.25 to maxRadius.
     */
    private void spawnCap(double progress, double rProgress) {

        double cloudHeight = maxHeight * easeOut(progress);
        int count = particlesPerTick;

        // This thins the cap as it finishes fading: once rProgress is at most 0.1 the count
        // falls with it, down to zero.
        if (reverse && rProgress <= 0.1) {
            // Example: rProgress 0.05 gives 120 * 0.5 = 60 particles.
            count = (int) (count * (rProgress / 0.1));
        }

        double shape = Math.pow(progress, 0.9); // ripe globe grow

        double baseRadius = 12.25;
        double radiusProgress = Math.pow(progress,0.60); // ripe globe grow -> linkGloabl Prog to Prog
        // At progress 0.5, 0.5^0.6 ≈ 0.66, so radius ≈ 12.25 + 22.75 * 0.66 ≈ 27.3.
        double radius =  (baseRadius + (maxRadius - baseRadius) * radiusProgress);

        for (int i = 0; i < count; i++) {

            double theta = random.nextDouble() * Math.PI * 2;

            // DIRECT: 0 point at top, lerp to base
            double phiMax = lerp(Math.PI, Math.PI / 2, shape);

            // ripe globe distribution -> denser at apex
            double phi = Math.pow(random.nextDouble(), 0.70) * phiMax;

            // Square root of a uniform value spreads points evenly over area instead of crowding
            // the centre.
            double r = Math.sqrt(random.nextDouble()) * radius;

            double x = Math.cos(theta) * Math.sin(phi) * r;
            // Vertical extent is 60% of r at progress 0 and the full r once shape reaches 1.
            double y = Math.cos(phi) * (r * (0.6 + 0.4 * shape)); // not full sphere y stretch
            double z = Math.sin(theta) * Math.sin(phi) * r;

            // ripe world-space dimension noise
            double verticalSpread = lerp(14.0, 4.0, shape);
            y += (random.nextDouble() - 0.5) * verticalSpread;

            y += progress * 3;

            Location loc = origin.clone().add(x, cloudHeight + y, z);

            double t;

            // Fire-to-smoke factor: orange below 0.70, smoke above 0.95, e.g. 0.825 gives t = 0.5.
            if (progress < 0.70) {
                t = 0;
            } else if (progress > 0.95) {
                t = 1;
            } else {
                t = (progress - 0.70) / 0.25;
            }

            Color color = Color.fromRGB(255, 120, 0);

            spawnDust(loc, lerpColor(color, getSmokeColor(progress), t), 1.5f, new Vector(x * 0.008, 0.06 + random.nextDouble() * 0.05, z * 0.008));


            // About one point in ten also gets a lava spark while progress is at most 0.75, so
            // none in the second half.
            if (progress <= 0.75 && Math.random() <= 0.1) {
                loc.getWorld().spawnParticle(Particle.LAVA, loc,1, 0,0,0, 0.00000000001, null, true);
            }
        }
    }

    private double lerp(double start, double end, double t) {
        return start + (end - start) * t;
    }

    private void spawnDust(Location loc, Color color, float size, Vector velocity) {
        // Dust size is scaled by ten, so the 1.5f used for the cap becomes 15.
        Particle.DustOptions dust = new Particle.DustOptions(color, size*10f);

        // With a count of 0, Bukkit treats the three offsets as a direction and the 1.0 extra as
        // speed, so each point drifts along the given velocity; the final true is the force flag.
        loc.getWorld().spawnParticle(
                Particle.DUST,
                loc,
                0,
                velocity.getX(),
                velocity.getY(),
                velocity.getZ(),
                1.0D,
                dust, true
        );
    }

    private Color getSmokeColor(double progress) {

        // BEFORE 0.70 — fixed gray
        if (progress < 0.7) {
            return Color.fromRGB(70, 70, 70);
        }

        // AFTER 0.70 — gradually lighten to final color
        double t = (progress - 0.7) / 0.3; // normalize 0.70 to 1.0

        // final destination color you want — example: light gray smoke
        int gray = (int) (70 + t * 60); // 70 to 130 brightness

        // Example: progress 0.85 gives t = 0.5 and gray 100.
        return Color.fromRGB(gray, gray, gray);
    }

    private Color lerpColor(Color a, Color b, double t) {
        // Channels are truncated toward zero; callers keep t between 0 and 1, so each channel
        // stays between its two endpoints.
        int r = (int) (a.getRed() + (b.getRed() - a.getRed()) * t);
        int g = (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * t);
        int bl = (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * t);

        return Color.fromRGB(r, g, bl);
    }

    private double easeOut(double t) {
        // Cubic ease-out: fast early growth that slows near 1, e.g. 0.5 maps to 0.875.
        return 1 - Math.pow(1 - t, 3);
    }

    /**
     * Draws a cone of large dust points under the cap, widest at the ground and narrowing upward,
     * each drifting inward and upward.
     */
    private void spawnBottomCrown(double progress) {
        if (progress > 1) {
            // Input can reach 4; anything past 1 is compressed to a tenth, so 4 becomes 1.3.
            progress = 1 + (progress - 1) * 0.10;
        }

        int count = (int) (40 * 1.5);

        for (int i = 0; i < count; i++) {

            double yNorm = random.nextDouble(); // 0 bottom to 1 top ring
            double y = yNorm * (40 * 1.5) * progress;

            y += progress * 3;

            double curve = 3.5; // higher make flatter bottom under cap
            double radius = 32 * 1.5 * Math.pow(1 - yNorm, curve);

            // With radius 48 * (1 - yNorm)^3.5, this skips about the upper 55% of yNorm values, so
            // only the lower part of the cone is drawn from the 60 tries.
            if (radius < 4 * 1.5) continue;

            double theta = random.nextDouble() * Math.PI * 2;
            double r = Math.sqrt(random.nextDouble()) * radius;

            double x = Math.cos(theta) * r;
            double z = Math.sin(theta) * r;

            Location loc = origin.clone().add(x, y, z);

            // progress / 4 never exceeds 0.325 here, so the crown is always the fixed gray 70.
            spawnDust(
                    loc,
                    getSmokeColor(progress/4),
                    10f,
                    new Vector(-x * 0.01, 5, -z * 0.01)
            );
        }
    }

    /**
     * Draws a flat ring of dust centred up to 60 blocks above the origin; its radius grows late,
     * with progress^2.2, and never drops below 8.75.
     */
    private void spawnSurfaceCloud(double progress, double rProgress) {

        double h = progress + 0.5; // slightly above origin, below crown
        if (h > 1) h = 1;

        double height = 40*1.5 * h;

        double expand = Math.pow(progress, 2.2);
        double radius = (maxRadius * expand) * 0.5;
        if (radius < 7*1.25) radius = 7*1.25; // minimum radius for visibility

        double thickness = lerp(10.0, 2.0, expand);

        // Count rises with progress, up to 60 at progress 1.
        int count = (int) (particlesPerTick * progress / 2);

        double rMult = 1;

        // Near the end the ring widens while thinning, e.g. rProgress 0.3 gives rMult 1.55 and 60
        // * 0.1 = 6 particles.
        if (reverse && rProgress <= 0.5) {
            rMult = 1 + (1 - rProgress * 1.5);
            count = (int) (count * (rProgress / 3));
        }

        for (int i = 0; i < count; i++) {

            double angle = random.nextDouble() * Math.PI * 2;
            double r = Math.sqrt(random.nextDouble()) * radius;
            if (reverse) r *= rMult;

            double x = Math.cos(angle) * r;
            double z = Math.sin(angle) * r;

            double y = (random.nextDouble() - 0.5) * thickness;
            y += progress * 3;

            Location loc = origin.clone().add(x, height + y, z);

            spawnDust(
                    loc,
                    getSurfaceCloudColor(progress),
                    1.4f,
                    new Vector(x * 0.005, 0.03 + random.nextDouble() * 0.04, z * 0.005)
            );
        }
    }

    /**
     * Dark ash 90 below 0.3, mid gray 70 up to 0.7, then lightening to 150 at progress 1.
     */
    private Color getSurfaceCloudColor(double progress) {

        if (progress < 0.3) {
            return Color.fromRGB(90, 90, 90); // dark ash
        }

        if (progress < 0.7) {
            return Color.fromRGB(70, 70, 70); // mid gray
        }

        // fade lighter at final
        double t = (progress - 0.7) / 0.3;
        int gray = (int) (70 + t * 80);

        return Color.fromRGB(gray, gray, gray);
    }

    /**
     * Places six smoke blobs 60 degrees apart around the origin, each at a fresh random distance
     * of 12.6 to 31.5 blocks and 1.5 blocks up plus a small lift.
     */
    private void spawnBaseClouds(double progress) {

        if (progress < 0.05) return;
        // In reverse the value passed is the fading reverseProgress, so the blobs stop once it
        // falls under 0.15.
        if (reverse && progress < 0.15) return;

        int clouds = 6;
        double baseHeight = origin.getY();

        double maxSpread = 31.5; // adjust size

        for (int c = 0; c < clouds; c++) {

            double angle = (Math.PI * 2) / clouds * c;
            double dist = maxSpread * (0.4 + 0.6 * random.nextDouble());

            double cx = origin.getX() + Math.cos(angle) * dist;
            double cz = origin.getZ() + Math.sin(angle) * dist;

            double cy = baseHeight + 1.5;

            // Blob growth runs four times faster and is capped at 1.
            double cProgress = progress*4;
            if (cProgress > 1) cProgress = 1;

            cy += progress * 3;

            spawnCloudBlob(
                    new Location(origin.getWorld(), cx, cy, cz),
                    cProgress
            );
        }
    }

    private void spawnCloudBlob(Location center, double progress) {

        // Blob radius goes from 2 to 12 as progress goes from 0 to 1.
        double size = 2 + Math.pow(progress, 2) * 10; // bigger cloud later

        int particles = 10;

        if (reverse) {
            // In reverse the count is scaled by progress and truncated, e.g. 0.8 gives 8.
            particles *= 1 - (1 - progress);
        }

        for (int i = 0; i < particles; i++) {

            double theta = random.nextDouble() * Math.PI * 2;
            // acos of a uniform value plus a cube-root radius place points evenly through the
            // sphere's volume before the vertical squash.
            double phi = Math.acos(2 * random.nextDouble() - 1);

            double r = Math.cbrt(random.nextDouble()) * size;

            double x = Math.sin(phi) * Math.cos(theta) * r;
            double y = Math.cos(phi) * r * 0.6; // squash vertical
            double z = Math.sin(phi) * Math.sin(theta) * r;

            Location loc = center.clone().add(x, y, z);

            loc.getWorld().spawnParticle(
                    Particle.CAMPFIRE_COSY_SMOKE,
                    loc,
                    1,
                    0, 0, 0,
                    0.00000000001,
                    null, true
            );
        }
    }

    /**
     * Draws an expanding ring of explosion particles on the ground and, if doDamage is set,
     * damages living entities inside the band the front swept this tick.
     */
    private void spawnShockwave(double progress) {

        if (progress > 1) return;

        double groundY = origin.getY() + 0.1; // hug ground

        double expand = Math.pow(progress, 1.1); // fast outward sweep

        // Radius grows from 9 at progress 0 to (3 + 77) * 3 = 240 at 1; at 0.5, 0.5^1.1 ≈ 0.467
        // gives about 116.8.
        double radius = (3 + (35 * expand) * 2.2) * 3; // shock car faster tg pero range ang tag smaller

        double thickness = 0.3; // front only

        if (doDamage) {

            // The box reaches radius blocks sideways and 10 up and down; the horizontal distance
            // check below trims it to a ring.
            for (Entity e : origin.getWorld().getNearbyEntities(origin, radius, 10, radius)) {

                if (!(e instanceof LivingEntity le)) continue;

                double dx = e.getLocation().getX() - origin.getX();
                double dz = e.getLocation().getZ() - origin.getZ();

                double dist = Math.sqrt(dx * dx + dz * dz);

                // The band reaches back to where the front stood on the last tick (at least
                // 0.3 blocks), so every entity the front passes over is hit.
                double inner = Math.min(radius - thickness, lastShockRadius);
                // Since inner is at most radius - 0.3, the band is never empty and the division
                // below never divides by zero.
                double outer = radius;

                if (dist < inner || dist > outer) continue; // only damage when shock hits

                // closer to front = stronger hit
                double t = (dist - inner) / (outer - inner); // 0 at inner, 1 at outer

                double maxDamage = 12; // tweak lng para sa power sa ground wall
                // Damage is 12 at the inner edge and falls to 0 at the outer edge, e.g. halfway
                // across the band gives 6.
                double damage = maxDamage * (1 - t);

                le.damage(damage);
            }
        }
        // Saved even when doDamage is false, so the next tick's band starts where this front ends.
        lastShockRadius = radius;

        int count = 120;

        for (int i = 0; i < count; i++) {

            double angle = random.nextDouble() * Math.PI * 2;
            // Particles sit within 0.15 blocks of the front.
            double r = radius + (random.nextDouble() - 0.5) * thickness;

            double x = Math.cos(angle) * r;
            double z = Math.sin(angle) * r;

            // bump effect reduce as it spreads
            double lift = Math.pow(1 - progress, 2) * 1.5;

            // Lift shrinks from 1.5 at progress 0 to 0 at 1.
            double y = groundY + lift;

            y += lift * Math.random() * 0.05;

            Location loc = new Location(origin.getWorld(), origin.getX() + x, y, origin.getZ() + z);

            loc.getWorld().spawnParticle(
                    Particle.EXPLOSION,
                    loc,
                    1,
                    0, 0, 0,
                    1,
                    null, true
            );
        }
    }

    /**
     * Fills the disc inside the shockwave with low lava and smoke particles; in reverse both its
     * radius and a scale factor shrink with the fading value.
     */
    private void spawnGroundFill(double progress, double rProgress) {

        double mult = 1;

        if (reverse) {
            // Reduces to rProgress; run passes 1.0 here in the first half.
            mult = 1 - (1 - rProgress) ;
        }

        double groundY = origin.getY() + 0.05;

        double expand = Math.pow(progress, 1.15); // outward fill speed

        // Radius is 4 at progress 0 and (2 + 87.5) * 2 = 179 at 1.
        double radius = (2 + (35 * expand) * 2.5) * 2; // same as shock tail
        double height = 6; // ground fill thickness

        int count = 60;

        for (int i = 0; i < count; i++) {

            double angle = random.nextDouble() * Math.PI * 2;

            double r = Math.sqrt(random.nextDouble()) * radius;
            if (reverse) {
                r *= mult;
            }

            double x = Math.cos(angle) * r;
            double z = Math.sin(angle) * r;

            // smooth rolling bumps (not spiky)
            double n = random.nextDouble();
            // Raising to 2.2 keeps most points near the ground, at most 6 blocks up before wobble.
            double bump = Math.pow(n, 2.2) * height;

            double wobble = (random.nextDouble() - 0.5) * (height * 0.3);

            double y = groundY + bump + wobble;

            Location loc = new Location(origin.getWorld(), origin.getX() + x, y, origin.getZ() + z);

            // In reverse the progress here is the fading value, so lava stops once it falls below
            // 0.5; otherwise about a quarter of points are lava and the rest smoke.
            if ((!reverse || (reverse && progress >= 0.5)) && Math.random() < 0.25) {
                loc.getWorld().spawnParticle(
                        Particle.LAVA,
                        loc,
                        1,
                        0, 0, 0,
                        0.00000000001,
                        null, true
                );
            }else {
                loc.getWorld().spawnParticle(
                        Particle.CAMPFIRE_COSY_SMOKE,
                        loc,
                        1,
                        0, 0, 0,
                        0.00000000001,
                        null, true
                );
            }
        }
    }

    /**
     * Launches count fireballs from two blocks above the cap's eased height, in random outward and
     * upward directions.
     */
    private void spawnFireballArc(int count, double power, double progress) {

        if (progress > 0.5) return;

        double cloudHeight = maxHeight * easeOut(progress);

        for (int i = 0; i < count; i++) {

            // horizontal orbit direction with vertical slope
            double angle = random.nextDouble() * Math.PI * 2;

            double x = Math.cos(angle);
            double z = Math.sin(angle);

            // Vertical part is 0.6 to 1.2 before normalising, so each shot climbs.
            double y = 0.6 + random.nextDouble() * 0.6; // vertical lift control

            Vector direction = new Vector(x, y, z).normalize();

            // speed variation for natural scatter
            double speed = power * (0.8 + random.nextDouble() * 0.4);

            // Speed is 0.8 to 1.2 times power, so 0.32 to 0.48 for the 0.4 used by run.
            Vector velocity = direction.multiply(speed);

            // slight randomness so fireballs don’t align oddly
            velocity.add(new Vector(
                    (random.nextDouble() - 0.5) * 0.2,
                    random.nextDouble() * 0.2,
                    (random.nextDouble() - 0.5) * 0.2
            ));

            Location spawnLoc = origin.clone().add(0, 2 + cloudHeight, 0);
            Fireball ball;

            // TUMaths.rollRange decides between a small and a large fireball.
            if (TUMaths.rollRange(0, 99) <= 50) {
                ball = spawnLoc.getWorld().spawn(spawnLoc, SmallFireball.class);
            }else {
                ball = spawnLoc.getWorld().spawn(spawnLoc, LargeFireball.class);
            }

            ball.setVelocity(velocity);
            ball.setIsIncendiary(false);
            // Not incendiary and zero yield, so an impact sets no fire and its explosion has zero
            // power.
            ball.setYield(0);
            ball.setGravity(true);

            // A per-tick task adds 0.05 of downward speed each tick and cancels itself once the
            // fireball is dead or invalid; a second task removes the fireball after 100 ticks.
            Bukkit.getScheduler().runTaskTimer(MineMain.getPlugin(), task -> {

                if (ball.isDead() || !ball.isValid()) {
                    task.cancel();
                    return;
                }

                Vector v = ball.getVelocity();

                // apply additional gravity pull downward over time
                v.setY(v.getY() - 0.05);
                ball.setVelocity(v);

            },0, 1);

            // cleanup safety (in case it doesn’t explode)
            Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), ball::remove, 20 * 5);
        }
    }
}
