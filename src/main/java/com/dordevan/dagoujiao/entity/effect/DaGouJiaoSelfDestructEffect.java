/*
 * Runs the dog's self-destruct and human-cannon blasts through SphereExplosionEffect. selfDestruct
 * plays a boom and explodes at the dog's mid-height without hurting the dog. It then queues three
 * horizontal destructive sonic booms in a static map keyed by dog UUID and runs the first step at
 * once. tickPendingSonicBooms must be called for that dog on later ticks; after the last boom it
 * drops the entry, messages a player owner and discards the dog. The human-cannon blast takes its
 * size from the source's max health or from Ender Blink.
 */
package com.dordevan.dagoujiao.entity.effect;

import com.dordevan.dagoujiao.config.DaGouJiaoConfig;
import com.dordevan.dagoujiao.effect.explosion.SphereExplosionEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 更达狗自爆效果与人间大炮爆炸效果。
 */
public class DaGouJiaoSelfDestructEffect {
    /**
     * Human-cannon radius is ceil(maxHealth × 0.8) clamped to 1..64: max health 20 gives 16, and
     * 100 gives 80, clamped to 64. Ender Blink replaces this with a fixed 24.
     */
    private static final float HUMAN_CANNON_RADIUS_HEALTH_MULTIPLIER = 0.8F;
    private static final int MIN_HUMAN_CANNON_RADIUS = 1;
    private static final int MAX_HUMAN_CANNON_RADIUS = 64;
    private static final int ENDER_HUMAN_CANNON_RADIUS = 24;
    /**
     * Self-destruct deals 150 to source and others alike; the human cannon deals 20 to its source
     * by default and 100 to others.
     */
    private static final float SELF_DESTRUCT_DAMAGE = 150.0F;
    private static final float HUMAN_CANNON_SOURCE_DAMAGE = 20.0F;
    private static final float HUMAN_CANNON_OTHER_DAMAGE = 100.0F;
    private static final int DESTRUCTIVE_SONIC_BOOMS = 3;
    private static final int SONIC_BOOM_INTERVAL_TICKS = 3;

    private static final Map<UUID, PendingSelfDestructSonicBooms> PENDING_SONIC_BOOMS = new HashMap<>();

    public static void selfDestruct(ServerLevel level, DaGouJiaoEntity dog) {
        // Blast centre is the dog's position raised by half its bounding-box height.
        Vec3 center = dog.position().add(0.0, dog.getBbHeight() * 0.5, 0.0);
        DaGouJiaoSoundManager.playSelfDestructBoom(level, dog, center);
        // excludeSource is true here, so the dog is left out of its own blast; the public
        // explodeAt below passes false.
        explodeAt(level, dog, center, getSelfDestructRadius(), true, SELF_DESTRUCT_DAMAGE, SELF_DESTRUCT_DAMAGE);
        queueRandomHorizontalDestructiveSonicBooms(level, dog, center);
        // This call is the first countdown step, so the initial delay of 3 drops to 2 right away.
        tickPendingSonicBooms(level, dog);
    }

    public static void explodeAt(ServerLevel level, LivingEntity source, Vec3 center) {
        DaGouJiaoSoundManager.playSelfDestructBoom(level, source, center);
        // No sonic booms and no discard on this path, and the source is included in the blast.
        explodeAt(level, source, center, getSelfDestructRadius(), false, SELF_DESTRUCT_DAMAGE, SELF_DESTRUCT_DAMAGE);
    }

    public static void explodeHumanCannonAt(ServerLevel level, LivingEntity source, Vec3 center) {
        explodeHumanCannonAt(level, source, center, HUMAN_CANNON_SOURCE_DAMAGE);
    }

    public static void explodeHumanCannonAt(ServerLevel level, LivingEntity source, Vec3 center, float sourceDamage) {
        DaGouJiaoSoundManager.playSelfDestructBoom(level, source, center, false);
        // With Ender Blink active, smoke is replaced by dragon breath particles; otherwise null is
        // passed.
        SphereExplosionEffect.ExplosionParticles particles = source.hasEffect(ModMobEffects.ENDER_BLINK)
                ? SphereExplosionEffect.ExplosionParticles.replaceSmoke(ParticleTypes.DRAGON_BREATH)
                : null;
        SphereExplosionEffect.explode(level, source, center, getHumanCannonExplosionRadius(source), false, sourceDamage, HUMAN_CANNON_OTHER_DAMAGE, particles);
    }

    public static int getHumanCannonExplosionRadius(LivingEntity source) {
        if (source.hasEffect(ModMobEffects.ENDER_BLINK)) {
            return ENDER_HUMAN_CANNON_RADIUS;
        }
        int radius = (int) Math.ceil(source.getMaxHealth() * HUMAN_CANNON_RADIUS_HEALTH_MULTIPLIER);
        // Math.clamp takes the int radius widened to long and returns an int within 1..64.
        return Math.clamp(radius, MIN_HUMAN_CANNON_RADIUS, MAX_HUMAN_CANNON_RADIUS);
    }

    public static int getSelfDestructRadius() {
        // Read from config on every call, so a changed value applies to the next explosion.
        return DaGouJiaoConfig.SELF_DESTRUCT_RADIUS.get();
    }

    private static void explodeAt(ServerLevel level, LivingEntity source, Vec3 center, int radius, boolean excludeSource, float sourceDamage, float otherDamage) {
        SphereExplosionEffect.explode(level, source, center, radius, excludeSource, sourceDamage, otherDamage);
    }

    public static boolean tickPendingSonicBooms(ServerLevel level, DaGouJiaoEntity dog) {
        // False means no sequence is pending for this dog; true means one was stepped this call,
        // including the call that finishes it.
        PendingSelfDestructSonicBooms pendingSonicBooms = PENDING_SONIC_BOOMS.get(dog.getUUID());
        if (pendingSonicBooms == null) {
            return false;
        }

        // Starting at delay 3, calls step it to 2, 1 and 0, and the boom fires on the fourth call.
        // Each later boom is four calls apart, so the third fires on the twelfth call, counting
        // the one inside selfDestruct.
        if (pendingSonicBooms.delayTicks() <= 0) {
            // remove() throws on an empty queue, but the entry is deleted as soon as its queue
            // empties, so a stored queue always holds a direction here.
            Vec3 forward = pendingSonicBooms.directions().remove();
            DaGouJiaoSonicBoomEffect.fireDestroyingImmediately(level, dog, pendingSonicBooms.center(), forward);
            pendingSonicBooms.setDelayTicks(SONIC_BOOM_INTERVAL_TICKS);
        } else {
            pendingSonicBooms.tickDelay();
        }

        // The dog is discarded in the same call that fires the last boom.
        if (pendingSonicBooms.directions().isEmpty()) {
            PENDING_SONIC_BOOMS.remove(dog.getUUID());
            finishSelfDestruct(dog);
        }
        return true;
    }

    private static void queueRandomHorizontalDestructiveSonicBooms(ServerLevel level, DaGouJiaoEntity dog, Vec3 center) {
        Queue<Vec3> directions = new ArrayDeque<>();
        for (int i = 0; i < DESTRUCTIVE_SONIC_BOOMS; i++) {
            // Random yaw with zero y, so every boom travels horizontally.
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            directions.add(new Vec3(Math.cos(angle), 0.0, Math.sin(angle)).normalize());
        }
        // put replaces any sequence already pending for the same dog; the boom count, 3, also
        // serves as the initial delay.
        PENDING_SONIC_BOOMS.put(dog.getUUID(), new PendingSelfDestructSonicBooms(center, directions, DESTRUCTIVE_SONIC_BOOMS));
    }

    private static void finishSelfDestruct(DaGouJiaoEntity dog) {
        LivingEntity owner = dog.getOwner();
        if (owner instanceof ServerPlayer player) {
            // Only an owner who is a ServerPlayer gets the message, which carries the dog's
            // display name.
            player.sendSystemMessage(Component.translatable("death.dagoujiao.self_destruct", dog.getDisplayName()));
        }
        // discard removes the dog from the world instead of killing it.
        dog.discard();
    }

    /**
     * Mutable holder: the directions queue is consumed in place, and delayTicks is reset or
     * decremented on each step.
     */
    private static final class PendingSelfDestructSonicBooms {
        private final Vec3 center;
        private final Queue<Vec3> directions;
        private int delayTicks;

        private PendingSelfDestructSonicBooms(Vec3 center, Queue<Vec3> directions, int delayTicks) {
            this.center = center;
            this.directions = directions;
            this.delayTicks = delayTicks;
        }

        private Vec3 center() {
            return center;
        }

        private Queue<Vec3> directions() {
            return directions;
        }

        private int delayTicks() {
            return delayTicks;
        }

        private void setDelayTicks(int delayTicks) {
            this.delayTicks = delayTicks;
        }

        private void tickDelay() {
            delayTicks--;
        }
    }
}
