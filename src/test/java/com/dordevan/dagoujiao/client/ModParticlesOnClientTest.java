/*
 * Calls one server-side effect and checks the result on the client. After the player joins, a
 * single tick of the warden charge ring must leave particles, all of them
 * WardenChargeDustParticle. Two hundred more client ticks must leave none.
 */
package com.dordevan.dagoujiao.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.client.particle.WardenChargeDustParticle;
import com.dordevan.dagoujiao.entity.skill.cannon.DaGouJiaoHumanCannonVisuals;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ModParticlesOnClientTest {
    @Test
    void particlesSentByTheServerAreMadeByTheirProviderAndExpire() {
        MinecraftServer server = TestHost.start();
        ServerPlayer player = TestHost.player(server, server.overworld(), Vec3.ZERO);
        Minecraft minecraft = Minecraft.getInstance();
        // The player joins before the effect runs, so the particles the server sends have a client
        // to reach.
        minecraft.joinServer(player);

        DaGouJiaoHumanCannonVisuals.tickWardenChargeTransitionRing(server.overworld(), UUID.randomUUID(),
                new Vec3(0.0, 1.0, 2.0), new Vec3(0.0, 0.0, 1.0), 1, false);
        // One client tick receives what was sent and makes the particles.
        minecraft.tick();

        assertFalse(minecraft.particleEngine.particles().isEmpty());
        assertTrue(minecraft.particleEngine.particles().stream().allMatch(WardenChargeDustParticle.class::isInstance));
        // 200 ticks is the bound within which every particle has to expire; any particle that
        // lives longer fails the check below.
        for (int tick = 0; tick < 200; tick++) {
            minecraft.tick();
        }
        assertTrue(minecraft.particleEngine.particles().isEmpty());
    }
}
