// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType(false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType CLOUD = new SimpleParticleType(false);
    public static final SimpleParticleType DRAGON_BREATH = new SimpleParticleType(false);
    public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(false);
    /**
     * The game creates this type with the limiter override on, but here it is false.
     */
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType(false);
    public static final SimpleParticleType GUST = new SimpleParticleType(false);
    public static final SimpleParticleType HEART = new SimpleParticleType(false);
    public static final SimpleParticleType LAVA = new SimpleParticleType(false);
    public static final SimpleParticleType PORTAL = new SimpleParticleType(false);
    public static final SimpleParticleType SCULK_CHARGE_POP = new SimpleParticleType(false);
    public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType(false);
    public static final SimpleParticleType SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType(false);
    public static final SimpleParticleType SQUID_INK = new SimpleParticleType(false);
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType(false);
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false) {
    };
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = new ParticleType<>(false) {
    };

    private ParticleTypes() {
    }
}
