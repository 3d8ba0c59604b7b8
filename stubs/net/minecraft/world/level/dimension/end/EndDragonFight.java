// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.dimension.end;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.levelgen.feature.SpikeFeature;

/**
 * The End's dragon fight: a respawn runs through the DragonRespawnAnimation stages one tick at a
 * time and ends with a new dragon over the exit portal. While the pillars are summoned, a new end
 * crystal is set on one spike top after another, its beam on the exit portal.
 */
public class EndDragonFight {
    private static final int STAGE_TICKS = 40;
    private static final int TICKS_PER_PILLAR = 4;
    private final ServerLevel level;
    private DragonRespawnAnimation respawnStage;
    private BlockPos portalLocation = new BlockPos(0, 64, 0);
    private UUID dragonUUID;
    private int respawnTime;

    public EndDragonFight(ServerLevel level) {
        this.level = level;
    }

    public UUID getDragonUUID() {
        return dragonUUID;
    }

    /**
     * Starts a respawn, as four end crystals placed on the exit portal do.
     */
    public void tryRespawn() {
        // This starts without checking the exit portal, though the host needs four end crystals
        // there.
        if (respawnStage == null) {
            respawnStage = DragonRespawnAnimation.START;
            respawnTime = 0;
        }
    }

    public void tick() {
        if (respawnStage == null) {
            return;
        }
        respawnTime++;
        if (respawnStage == DragonRespawnAnimation.SUMMONING_PILLARS && (respawnTime - 1) % TICKS_PER_PILLAR == 0) {
            summonPillarCrystal((respawnTime - 1) / TICKS_PER_PILLAR);
        }
        if (respawnTime < STAGE_TICKS) {
            return;
        }
        respawnTime = 0;
        respawnStage = switch (respawnStage) {
            case START -> DragonRespawnAnimation.PREPARING_TO_SUMMON_PILLARS;
            case PREPARING_TO_SUMMON_PILLARS -> DragonRespawnAnimation.SUMMONING_PILLARS;
            case SUMMONING_PILLARS -> DragonRespawnAnimation.SUMMONING_DRAGON;
            case SUMMONING_DRAGON -> DragonRespawnAnimation.END;
            case END -> {
                spawnNewDragon();
                yield null;
            }
        };
    }

    private void summonPillarCrystal(int index) {
        List<SpikeFeature.EndSpike> spikes = SpikeFeature.getSpikesForLevel(level);
        if (index >= spikes.size()) {
            return;
        }
        SpikeFeature.EndSpike spike = spikes.get(index);
        EndCrystal crystal = EntityType.END_CRYSTAL.create(level, EntitySpawnReason.EVENT);
        crystal.moveTo(spike.getCenterX() + 0.5, spike.getHeight() + 1.0, spike.getCenterZ() + 0.5, 0.0F, 0.0F);
        crystal.setBeamTarget(portalLocation);
        level.addFreshEntity(crystal);
    }

    private void spawnNewDragon() {
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level, EntitySpawnReason.EVENT);
        dragon.moveTo(portalLocation.getX() + 0.5, portalLocation.getY() + 64.0, portalLocation.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(dragon);
        dragonUUID = dragon.getUUID();
    }
}
