// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

public class OwnerHurtTargetGoal extends Goal {
    private final TamableAnimal tameAnimal;
    private LivingEntity ownerLastHurt;

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
        this.tameAnimal = tameAnimal;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit()) {
            return false;
        }
        LivingEntity owner = tameAnimal.getOwner();
        ownerLastHurt = owner == null ? null : owner.getLastHurtMob();
        // Skips Minecraft's wantsToAttack and last-hurt timestamp checks, so a pet may target what
        // a real one would refuse.
        return ownerLastHurt != null && ownerLastHurt.isAlive() && ownerLastHurt != tameAnimal && ownerLastHurt != tameAnimal.getTarget();
    }

    @Override
    public boolean canContinueToUse() {
        return tameAnimal.getTarget() != null && tameAnimal.getTarget().isAlive();
    }

    @Override
    public void start() {
        tameAnimal.setTarget(ownerLastHurt);
    }
}
