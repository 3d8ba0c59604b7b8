/*
 * Tracks on the client which player entity ids are flying and for how many more ticks, in one
 * static map keyed by entity id. setFlying starts or restarts a countdown, tick lowers each
 * countdown once per client tick and drops entries that reach zero, and isFlying reads the map.
 * With no level or no local player, tick empties the map.
 */
package com.dordevan.dagoujiao.client.player;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public class DaGouJiaoHumanCannonClientState {
    private static final Map<Integer, Integer> FLYING_PLAYERS = new HashMap<>();

    private DaGouJiaoHumanCannonClientState() {
    }

    public static void setFlying(int playerId, int durationTicks) {
        // A duration of zero or less still stores 1, so the next tick removes the entry.
        FLYING_PLAYERS.put(playerId, Math.max(1, durationTicks));
    }

    public static void clearFlying(int playerId) {
        FLYING_PLAYERS.remove(playerId);
    }

    public static void clearAll() {
        FLYING_PLAYERS.clear();
    }

    public static boolean isFlying(Player player) {
        return player != null && FLYING_PLAYERS.getOrDefault(player.getId(), 0) > 0;
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            clearAll();
            return;
        }

        Iterator<Map.Entry<Integer, Integer>> iterator = FLYING_PLAYERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            int remain = entry.getValue() - 1;
            if (remain <= 0) {
                iterator.remove();
            } else {
                entry.setValue(remain);
            }
        }
    }
}
