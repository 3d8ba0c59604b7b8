/*
 * Holds the ids of the mod's advancements in the "dagoujiao" namespace, plus a helper that awards
 * one criterion of such an advancement to a server-side player after looking the advancement up on
 * that player's server.
 */
package com.dordevan.dagoujiao.event;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class DaGouJiaoAdvancements {
    public static final ResourceLocation BELL_SUMMON = ResourceLocation.fromNamespaceAndPath("dagoujiao", "bell_summon_dagoujiao");
    public static final ResourceLocation TRUE_GLASS_CANNON = ResourceLocation.fromNamespaceAndPath("dagoujiao", "true_glass_cannon");
    public static final ResourceLocation NETHERITE_CANNON = ResourceLocation.fromNamespaceAndPath("dagoujiao", "netherite_cannon");
    public static final ResourceLocation DRAGON_USURP_REINCARNATION = ResourceLocation.fromNamespaceAndPath("dagoujiao", "dragon_usurp_reincarnation");
    public static final ResourceLocation WITHER_USURP_AGAIN = ResourceLocation.fromNamespaceAndPath("dagoujiao", "wither_usurp_again");

    /**
     * Looks the id up in the server's loaded advancements. If no advancement with that id is
     * loaded, the lookup gives null and the call returns without doing anything, so a missing id
     * is ignored instead of throwing. The criterion string should name a criterion that the
     * advancement itself defines.
     */
    public static void grant(ServerPlayer player, ResourceLocation advancementId, String criterion) {
        AdvancementHolder advancement = player.getServer().getAdvancements().get(advancementId);
        if (advancement == null) {
            return;
        }
        player.getAdvancements().award(advancement, criterion);
    }
}
