// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * An animal with an owner, who may order it to sit.
 */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private EntityReference<LivingEntity> owner;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        // The side-effects flag is ignored, unlike Minecraft, where taming can change attributes
        // such as maximum health.
        this.tame = tame;
    }

    public void tame(Player player) {
        setTame(true, true);
        // No taming advancement is triggered here, unlike Minecraft when a server player tames the
        // animal.
        setOwner(player);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner == null ? null : new EntityReference<>(owner.getUUID());
    }

    public EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }

    public void setOwnerReference(EntityReference<LivingEntity> owner) {
        this.owner = owner;
    }

    @Override
    public LivingEntity getOwner() {
        return owner == null ? null : owner.getEntity(level(), LivingEntity.class);
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return owner != null && entity != null && owner.getUUID().equals(entity.getUUID());
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public boolean isInSittingPose() {
        return inSittingPose;
    }

    public void setInSittingPose(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", tame);
        if (owner != null) {
            output.putString("Owner", owner.getUUID().toString());
        }
        output.putBoolean("Sitting", orderedToSit);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        tame = input.getBooleanOr("Tame", false);
        owner = input.getString("Owner").map(UUID::fromString).map(EntityReference<LivingEntity>::new).orElse(null);
        orderedToSit = input.getBooleanOr("Sitting", false);
        inSittingPose = orderedToSit;
    }
}
