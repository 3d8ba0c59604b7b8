/*
 * Kills ender dragons, either at once or after a short delay for ritual kills.
 * scheduleRitualDragonKill stores a pending entry keyed by dragon UUID in one static map shared by
 * every level. tick must be called once per server tick. It counts each entry down, and at zero it
 * finds the dragon again by dimension id and UUID and deals a lethal hit. Each entry gets exactly
 * one attempt and is removed whether or not the dragon was found.
 */
package com.dordevan.dagoujiao.entity.dragon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/**
 * 末影龙处决结算与延迟仪式击杀管理。
 */
public class EnderDragonExecution {
    private static final float EXECUTION_DAMAGE_BONUS = 1000.0F;
    private static final int RITUAL_EXECUTION_DELAY_TICKS = 10;
    /**
     * Scheduling the same dragon again replaces its entry and restarts the countdown.
     */
    private static final Map<UUID, DelayedRitualExecution> DELAYED_RITUAL_EXECUTIONS = new HashMap<>();

    private EnderDragonExecution() {
    }

    public static void killLaunchedDragon(ServerLevel level, EnderDragon dragon) {
        // Max health plus 1000, with the dragon as both sides of the explosion source.
        dragon.hurtServer(level, level.damageSources().explosion(dragon, dragon), dragon.getMaxHealth() + EXECUTION_DAMAGE_BONUS);
    }

    public static void scheduleRitualDragonKill(ServerLevel level, EnderDragon dragon, UUID playerId) {
        // The dimension is kept as its id string rather than the level object, and getLevel
        // resolves it again when the kill fires.
        DELAYED_RITUAL_EXECUTIONS.put(dragon.getUUID(), new DelayedRitualExecution(level.dimension().location().toString(), playerId, RITUAL_EXECUTION_DELAY_TICKS));
    }

    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, DelayedRitualExecution>> iterator = DELAYED_RITUAL_EXECUTIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, DelayedRitualExecution> entry = iterator.next();
            DelayedRitualExecution state = entry.getValue();
            // With a delay of 10, the entry is rewritten as 9 down to 0 over ten calls, and the
            // kill runs on the eleventh call.
            if (state.remainingTicks() > 0) {
                entry.setValue(new DelayedRitualExecution(state.dimensionId(), state.playerId(), state.remainingTicks() - 1));
                continue;
            }
            ServerLevel level = getLevel(server, state.dimensionId());
            // If the dimension is not found, the UUID is not a loaded dragon, or the dragon is
            // already dead, nothing is dealt, but the entry is still removed below.
            if (level != null && level.getEntity(entry.getKey()) instanceof EnderDragon dragon && dragon.isAlive()) {
                killRitualDragon(level, dragon, state.playerId());
            }
            iterator.remove();
        }
    }

    private static void killRitualDragon(ServerLevel level, EnderDragon dragon, UUID playerId) {
        ServerPlayer player = playerId == null ? null : level.getServer().getPlayerList().getPlayer(playerId);
        // Takes the larger of max health and current health, plus 1000, so a dragon whose health
        // sits above its max still takes more than it has.
        float damage = Math.max(dragon.getMaxHealth() + EXECUTION_DAMAGE_BONUS, dragon.getHealth() + EXECUTION_DAMAGE_BONUS);
        if (player != null) {
            // The first hit is credited as a player attack. If the dragon is still not dead or
            // dying afterwards, an explosion attributed to that player follows with the same
            // amount.
            dragon.hurtServer(level, level.damageSources().playerAttack(player), damage);
            if (!dragon.isDeadOrDying()) {
                dragon.hurtServer(level, level.damageSources().explosion(dragon, player), damage);
            }
        } else {
            // With no player id, or the player not online, the dragon is blown up as its own
            // source.
            dragon.hurtServer(level, level.damageSources().explosion(dragon, dragon), damage);
        }
    }

    private static ServerLevel getLevel(MinecraftServer server, String dimensionId) {
        // Linear scan comparing dimension id strings; returns null when no loaded level matches.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimensionId)) {
                return level;
            }
        }
        return null;
    }

    private record DelayedRitualExecution(String dimensionId, UUID playerId, int remainingTicks) {
    }
}
