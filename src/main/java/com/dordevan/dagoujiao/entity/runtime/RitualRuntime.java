/*
 * Forwards ticks, cleanup and movement locks to the dragon and wither usurp rituals. The wither
 * ritual has two hooks: tickPre runs from the server pre-tick entry, and tickPost runs after the
 * dragon ritual in the main server tick. A Wither boss joining a server level may start the wither
 * ritual.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.ritual.DragonUsurpRitual;
import com.dordevan.dagoujiao.entity.ritual.WitherUsurpRitual;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

final class RitualRuntime {
    private RitualRuntime() {
    }

    static void tickServerPre(MinecraftServer server) {
        WitherUsurpRitual.tickPre(server);
    }

    static void tickServer(MinecraftServer server) {
        DragonUsurpRitual.tick(server);
        WitherUsurpRitual.tickPost(server);
    }

    static void clearDog(DaGouJiaoEntity entity) {
        DragonUsurpRitual.clearDogState(entity);
        WitherUsurpRitual.clearDogState(entity);
    }

    static boolean locksMovement(DaGouJiaoEntity entity) {
        // Either ritual alone locks the dog's movement.
        return DragonUsurpRitual.isRitualLocked(entity) || WitherUsurpRitual.isRitualLocked(entity);
    }

    static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Joins on client levels and entities other than a Wither boss are ignored.
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof WitherBoss wither) {
            WitherUsurpRitual.tryStart(level, wither);
        }
    }
}
