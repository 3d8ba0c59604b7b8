// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class EndCrystal extends Entity {
    private BlockPos beamTarget;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
    }

    public BlockPos getBeamTarget() {
        return beamTarget;
    }

    public void setBeamTarget(BlockPos beamTarget) {
        this.beamTarget = beamTarget;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        // Any hit just discards the crystal, unlike Minecraft, where dragon damage does nothing
        // and a destroyed crystal explodes.
        discard();
        return true;
    }
}
