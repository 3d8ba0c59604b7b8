/*
 * Builds the mod's config spec once in a static block. It holds a top-level toggle for the ride
 * charge-complete chime and a destruction section with the self-destruct radius.
 */
package com.dordevan.dagoujiao.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class DaGouJiaoConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue DING_DONG_JI_SOUND;
    public static final ModConfigSpec.IntValue SELF_DESTRUCT_RADIUS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        DING_DONG_JI_SOUND = builder
                .comment("玩家骑乘大狗叫蓄力满时，是否播放叮咚鸡提示音效。")
                .define("DingDongJiSound", true);
        // The radius key sits under "destruction". The range check limits it to 1–64 with a
        // default of 32, and pop returns to the top level before build.
        builder.push("destruction");
        SELF_DESTRUCT_RADIUS = builder
                .comment("大狗叫自爆破坏半径。")
                .defineInRange("SelfDestructRadius", 32, 1, 64);
        builder.pop();
        SPEC = builder.build();
    }

    private DaGouJiaoConfig() {
    }
}
