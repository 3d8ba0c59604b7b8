// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A level on the server: its players, and what it sends them (particles, sounds, entity events).
 */
public class ServerLevel extends Level {
    private static final double PARTICLE_RANGE = 32.0;
    private static final double FORCED_PARTICLE_RANGE = 512.0;
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final EndDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.dragonFight = dimension == Level.END ? new EndDragonFight(this) : null;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    /**
     * Returns the position itself rather than a chunk, unlike Minecraft, which returns the chunk
     * that holds the position.
     */
    public Object getChunk(BlockPos pos) {
        return pos;
    }

    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /**
     * Posts EntityJoinLevelEvent first; a cancelled event keeps the entity out.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        addEntityToLevel(entity);
        return true;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        return sendParticles(particle, false, false, x, y, z, count, xDist, yDist, zDist, speed);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(particle, overrideLimiter, alwaysShow,
                x, y, z, (float) xDist, (float) yDist, (float) zDist, (float) speed, count);
        double range = overrideLimiter ? FORCED_PARTICLE_RANGE : PARTICLE_RANGE;
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) <= range * range) {
                player.connection.send(packet);
                sent++;
            }
        }
        return sent;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, Holder.direct(sound), source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        ClientboundSoundPacket packet = new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch, random.nextLong());
        for (ServerPlayer player : players()) {
            if (player != except && player.distanceToSqr(x, y, z) <= range * range) {
                player.connection.send(packet);
            }
        }
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        chunkSource.broadcastAndSend(entity, new ClientboundEntityEventPacket(entity.getId(), event));
    }

    public void broadcastDamageEvent(Entity entity, DamageSource source) {
        // Sends an entity event with status 2 and ignores the damage source, unlike Minecraft,
        // which sends a dedicated damage event packet carrying the source.
        chunkSource.broadcastAndSend(entity, new ClientboundEntityEventPacket(entity.getId(), (byte) 2));
    }

    @Override
    public void tick() {
        super.tick();
        if (dragonFight != null) {
            dragonFight.tick();
        }
    }
}
