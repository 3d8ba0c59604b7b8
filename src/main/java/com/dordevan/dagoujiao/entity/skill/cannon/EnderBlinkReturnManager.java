/*
 * Schedules a delayed teleport back to a saved point for players under Ender Blink, and uses the
 * same saved state to turn a death into a rescue. apply stores the dimension, position, rotation
 * and return game time in a static map keyed by UUID, then grants the effect. tick walks the map:
 * it drops offline players, strips the effect from players in another dimension, teleports players
 * whose time has come, and drops entries whose effect has ended. rescueOnFatalDamage cancels the
 * death, heals the player, teleports them back and clears the entry. teleportBack moves the
 * player, resets their motion, and adds rifts, particles and sounds.
 */
package com.dordevan.dagoujiao.entity.skill.cannon;

import com.dordevan.dagoujiao.effect.portal.EnderRiftEffect;
import com.dordevan.dagoujiao.network.EnderBlinkActivationPayload;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EnderBlinkReturnManager {
    /**
     * The effect lasts the expected flight plus these 40 ticks.
     */
    private static final int RETURN_DELAY_TICKS = 40;
    /**
     * The return is scheduled this many ticks before the effect would expire, so tick normally
     * teleports the player before the effect-gone check can drop the entry.
     */
    private static final int EARLY_RETURN_TICKS = 10;
    private static final int ENDER_TELEPORT_PARTICLES = 96;
    private static final float RIFT_START_WIDTH = 0.3F;
    private static final float RIFT_END_WIDTH = 2.025F;
    private static final float RIFT_START_HEIGHT = 1.35F;
    private static final float RIFT_END_HEIGHT = 3.9F;
    /**
     * Holds one entry per player; calling apply again replaces the pending return.
     */
    private static final Map<UUID, EnderBlinkState> ACTIVE_RETURNS = new HashMap<>();

    private EnderBlinkReturnManager() {
    }

    public static void apply(ServerPlayer player, ServerLevel level, Vec3 returnPosition, float returnYaw, float returnPitch, int expectedFlightTicks) {
        // Example: a 60-tick flight gives a 100-tick effect and a return 90 ticks after apply.
        // Both values are clamped to at least 1, so negative expectations cannot schedule a return
        // in the past.
        int durationTicks = Math.max(1, expectedFlightTicks + RETURN_DELAY_TICKS);
        // The return fires slightly before the effect would run out.
        ACTIVE_RETURNS.put(player.getUUID(), new EnderBlinkState(
            level.dimension().location().toString(),
            returnPosition,
            returnYaw,
            returnPitch,
            level.getGameTime() + Math.max(1, durationTicks - EARLY_RETURN_TICKS)
        ));
        // Amplifier 0, not ambient, with particles and icon shown.
        player.addEffect(new MobEffectInstance(ModMobEffects.ENDER_BLINK, durationTicks, 0, false, true, true));
    }

    /**
     * Cancels the pending return and removes the effect without teleporting.
     */
    public static void clear(ServerPlayer player) {
        ACTIVE_RETURNS.remove(player.getUUID());
        clearEffectOnly(player);
    }

    public static boolean rescueOnFatalDamage(LivingDeathEvent event) {
        // Only players can be rescued; other entities die normally.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return false;
        }

        EnderBlinkState state = ACTIVE_RETURNS.get(player.getUUID());
        // The map entry and the effect are both required, so a player whose effect ended but whose
        // entry is not yet pruned still dies.
        if (state == null || !player.hasEffect(ModMobEffects.ENDER_BLINK) || !(player.level() instanceof ServerLevel level)) {
            return false;
        }

        // The death is cancelled first; then health is set to 1 and regeneration II (900 ticks),
        // absorption II (100 ticks) and fire resistance (800 ticks) are granted.
        event.setCanceled(true);
        DaGouJiaoHumanCannon.clearPlayerState(player);
        player.setHealth(1.0F);
        player.clearFire();
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));

        spawnTotemRescueParticles(level, player);
        PacketDistributor.sendToPlayer(player, EnderBlinkActivationPayload.INSTANCE);
        // State was read into a local, so teleportBack still works. clear then removes the entry
        // and the effect, so tick will not teleport the player a second time.
        teleportBack(player, state);
        clear(player);
        return true;
    }

    public static void tick(MinecraftServer server) {
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, EnderBlinkState>> iterator = ACTIVE_RETURNS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, EnderBlinkState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A player who is no longer online loses their pending return.
            if (player == null) {
                iterator.remove();
                continue;
            }

            EnderBlinkState state = entry.getValue();
            // If the player is not in a server level, the entry is kept and checked again on the
            // next call.
            if (!(player.level() instanceof ServerLevel level)) {
                continue;
            }

            // A dimension change cancels the return and removes the effect. teleportBack only
            // moves the player within their current level.
            if (!level.dimension().location().toString().equals(state.dimensionId())) {
                clearEffectOnly(player);
                iterator.remove();
                continue;
            }

            // When the return is due, cannon state is cleared before the teleport and the effect
            // is removed after it.
            if (level.getGameTime() >= state.returnGameTime()) {
                DaGouJiaoHumanCannon.clearPlayerState(player);
                teleportBack(player, state);
                clearEffectOnly(player);
                iterator.remove();
                continue;
            }

            // If the effect was removed or expired early, the entry is dropped with no teleport.
            if (!player.hasEffect(ModMobEffects.ENDER_BLINK)) {
                iterator.remove();
            }
        }
    }

    private static void spawnTotemRescueParticles(ServerLevel level, LivingEntity livingEntity) {
        // Thirty totem particles burst from the body center with a spread of 0.45 on each axis.
        Vec3 center = livingEntity.position().add(0.0D, livingEntity.getBbHeight() * 0.5D, 0.0D);
        level.sendParticles(
            ParticleTypes.TOTEM_OF_UNDYING,
            true,
            true,
            center.x,
            center.y,
            center.z,
            30,
            0.45D,
            0.45D,
            0.45D,
            0.1D
        );
    }

    private static void clearEffectOnly(ServerPlayer player) {
        player.removeEffect(ModMobEffects.ENDER_BLINK);
    }

    private static void teleportBack(ServerPlayer player, EnderBlinkState state) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        Vec3 departurePosition = player.position();
        // Loads the chunk at the destination before moving the player there.
        level.getChunk(BlockPos.containing(state.returnPosition()));
        player.teleportTo(state.returnPosition().x, state.returnPosition().y, state.returnPosition().z);
        player.setYRot(state.returnYaw());
        player.setYHeadRot(state.returnYaw());
        player.setYBodyRot(state.returnYaw());
        player.setXRot(state.returnPitch());
        // Velocity is zeroed and hurtMarked is set so the client takes the new motion, and
        // fallDistance is reset so the flight does not cause fall damage on arrival.
        player.setDeltaMovement(Vec3.ZERO);
        player.hasImpulse = true;
        player.hurtMarked = true;
        player.fallDistance = 0.0D;

        spawnReturnRifts(level, departurePosition, state.returnPosition(), state.returnYaw(), state.returnPitch());
        spawnEnderTeleportParticles(level, state.returnPosition());
        playEnderBlinkSounds(level, state.returnPosition());
    }

    private static void spawnReturnRifts(ServerLevel level, Vec3 departurePosition, Vec3 arrivalPosition, float returnYaw, float returnPitch) {
        Vec3 direction = arrivalPosition.subtract(departurePosition);
        // If departure and arrival almost coincide, the direction comes from the saved pitch and
        // yaw.
        if (direction.lengthSqr() <= 1.0E-7D) {
            direction = Vec3.directionFromRotation(returnPitch, returnYaw);
        }

        direction = direction.normalize();
        // The departure rift faces toward the arrival point, and the arrival rift faces back along
        // the reversed direction.
        EnderRiftEffect.spawn(
            level,
            departurePosition,
            direction,
            RIFT_START_WIDTH,
            RIFT_END_WIDTH,
            RIFT_START_HEIGHT,
            RIFT_END_HEIGHT
        );
        EnderRiftEffect.spawn(
            level,
            arrivalPosition,
            direction.reverse(),
            RIFT_START_WIDTH,
            RIFT_END_WIDTH,
            RIFT_START_HEIGHT,
            RIFT_END_HEIGHT
        );
    }

    private static void spawnEnderTeleportParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(
            ParticleTypes.PORTAL,
            true,
            true,
            center.x,
            center.y,
            center.z,
            ENDER_TELEPORT_PARTICLES,
            1.2D,
            1.0D,
            1.2D,
            0.45D
        );
    }

    private static void playEnderBlinkSounds(ServerLevel level, Vec3 position) {
        // Passing a null player lets every nearby client hear all three sounds at the arrival
        // point.
        level.playSound(null, position.x, position.y, position.z, SoundEvents.ENDER_PEARL_THROW, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.playSound(null, position.x, position.y, position.z, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.playSound(null, position.x, position.y, position.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.2F, 1.0F);
    }

    /**
     * The dimension is stored as its resource-location string and compared as a string in tick.
     */
    private record EnderBlinkState(String dimensionId, Vec3 returnPosition, float returnYaw, float returnPitch, long returnGameTime) {
    }
}
