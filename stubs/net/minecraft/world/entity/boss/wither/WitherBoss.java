// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * The wither: while its spawn invulnerability counts down it grows and heals; then it fights.
 */
public class WitherBoss extends Monster {
    private static final int SPAWN_INVULNERABLE_TICKS = 220;
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("entity.minecraft.wither"));
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes().add(Attributes.MAX_HEALTH, 300.0).add(Attributes.MOVEMENT_SPEED, 0.6);
    }

    public void makeInvulnerable() {
        setInvulnerableTicks(SPAWN_INVULNERABLE_TICKS);
        bossEvent.setProgress(0.0F);
        setHealth(getMaxHealth() / 3.0F);
    }

    public int getInvulnerableTicks() {
        return invulnerableTicks;
    }

    public void setInvulnerableTicks(int invulnerableTicks) {
        this.invulnerableTicks = invulnerableTicks;
    }

    @Override
    protected void serverAiStep() {
        // Invulnerability ends with no explosion, unlike Minecraft, where the wither explodes as
        // the countdown reaches zero.
        if (invulnerableTicks > 0) {
            invulnerableTicks--;
            if (tickCount % 10 == 0) {
                heal(10.0F);
            }
        } else {
            super.serverAiStep();
        }
        // The bar follows health even while invulnerable, unlike Minecraft, which fills it by the
        // countdown during that time.
        bossEvent.setProgress(getHealth() / getMaxHealth());
    }

    @Override
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource damageSource, float amount) {
        if (invulnerableTicks > 0 && damageSource.typeHolder() != level.damageSources().genericKill().typeHolder()) {
            return false;
        }
        return super.hurtServer(level, damageSource, amount);
    }
}
