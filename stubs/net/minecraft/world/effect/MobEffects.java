// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> REGENERATION = register(MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register(MobEffectCategory.BENEFICIAL, 0xFF9900);
    public static final Holder<MobEffect> ABSORPTION = register(MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final Holder<MobEffect> WIND_CHARGED = register(MobEffectCategory.HARMFUL, 0xBDC9FF);

    private MobEffects() {
    }

    /**
     * Makes a direct holder outside any registry, unlike Minecraft's registered references.
     */
    private static Holder<MobEffect> register(MobEffectCategory category, int color) {
        return Holder.direct(new MobEffect(category, color));
    }
}
