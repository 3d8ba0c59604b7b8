// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Without a forced pose, getPose always reports standing, whereas the game switches a player into
 * crouching, swimming and other poses from its state. Crouching keeps the default size here,
 * unlike the game, which makes a crouching player shorter.
 */
public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final String name;
    private Pose forcedPose;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.SCALE);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public void setForcedPose(Pose pose) {
        this.forcedPose = pose;
    }

    public Pose getForcedPose() {
        return forcedPose;
    }

    @Override
    public Pose getPose() {
        return forcedPose != null ? forcedPose : Pose.STANDING;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return pose == Pose.SWIMMING || pose == Pose.SLEEPING ? EntityDimensions.scalable(0.6F, 0.6F) : super.getDefaultDimensions(pose);
    }

    /**
     * A use of the item in hand on another entity: a mob decides through its interact.
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (isSpectator()) {
            return InteractionResult.PASS;
        }
        // Only mobs are asked here; the game offers the interaction to any entity first and then
        // tries the held item on a living target.
        return entity instanceof Mob mob ? mob.interact(this, hand) : InteractionResult.PASS;
    }

    /**
     * A rider holding sneak gets off; otherwise it rides on.
     */
    @Override
    public void rideTick() {
        if (!level().isClientSide && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
        } else {
            super.rideTick();
        }
    }

    @Override
    protected void tickDeath() {
        deathTime++;
    }
}
