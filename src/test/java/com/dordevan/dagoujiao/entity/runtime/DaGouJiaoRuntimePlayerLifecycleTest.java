/*
 * Checks that a rider's skill state is torn down when the player leaves mid-skill. Logging out
 * while flying the dragon grounds it. Changing dimension during a cannon charge or flight cancels
 * it, and no blast follows. Death mid-flight respawns the player at full health, on the ground.
 * ridingTheCannon sets up a tamed echo-shard dog with the player mounted and a client joined.
 * launched then charges long enough for the launch and checks that the server and the client both
 * show the player flying.
 */
package com.dordevan.dagoujiao.entity.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.RiderSteps;
import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.client.player.DaGouJiaoHumanCannonClientState;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.flight.DragonFlightMode;
import com.dordevan.dagoujiao.network.StartHumanCannonPayload;
import com.dordevan.dagoujiao.network.ToggleDragonFlightPayload;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

class DaGouJiaoRuntimePlayerLifecycleTest {
    @Test
    void loggingOutWhileFlyingTheDragonLandsIt() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(player, dog);
        RiderSteps.growUp(player, dog);
        RiderSteps.feed(player, dog, Items.ENDER_PEARL);
        RiderSteps.mount(player, dog);
        RiderSteps.join(player);
        // The upward pitch and forward input put the dog in flight during the ten ticks before the
        // logout.
        player.setXRot(-30.0F);
        ClientPacketDistributor.sendToServer(ToggleDragonFlightPayload.INSTANCE);
        player.setLastClientInput(RiderSteps.FORWARD);
        server.runTicks(10);

        // Removing the player from the player list is the logout; the dog must then be grounded
        // with gravity back on.
        server.getPlayerList().remove(player);

        assertEquals(DragonFlightMode.GROUNDED, dog.getDragonFlightMode());
        assertFalse(dog.isNoGravity());
    }

    @Test
    void changingDimensionMidCannonChargeOrFlightEndsItWithoutABlast() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = ridingTheCannon(player);
        ClientPacketDistributor.sendToServer(StartHumanCannonPayload.INSTANCE);
        // Thirty ticks leave the charge unfinished, short of the 82 ticks launched waits for the
        // launch.
        server.runTicks(30);

        player.teleportTo(server.getLevel(Level.NETHER), 0.5, 0.0, 0.5, Set.of(), 0.0F, 0.0F, false);
        server.runTicks(1);

        // One tick after the teleport, the charge progress is cleared and the player is no longer
        // the cannon passenger.
        assertEquals(0.0F, dog.getSonicChargeProgress(0.0F));
        assertFalse(dog.isHumanCannonPassenger(player));
        // Back in the overworld the player remounts the same dog to test the flight case.
        player.teleportTo(level, 0.5, 0.0, 0.5, Set.of(), 0.0F, 0.0F, false);
        RiderSteps.mount(player, dog);
        Minecraft client = launched(server, player);

        // The teleport must undo every flight effect on the server at once: no-gravity, forced
        // pose and the sculk-bound effect.
        player.teleportTo(server.getLevel(Level.NETHER), 0.5, 0.0, 0.5, Set.of(), 0.0F, 0.0F, false);

        assertFalse(player.isNoGravity());
        assertNull(player.getForcedPose());
        assertFalse(player.hasEffect(ModMobEffects.SCULK_BOUND));
        client.tick();
        assertFalse(DaGouJiaoHumanCannonClientState.isFlying(client.player));
        server.runTicks(100);
        // A launch leaves the rider at 5 health, so the same value 100 ticks later means no blast
        // followed.
        assertEquals(5.0F, player.getHealth(), "no blast at the end of the flight");
    }

    @Test
    void aPlayerKilledMidCannonFlightRespawnsAtTheSpawnOnTheGround() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        ridingTheCannon(player);
        Minecraft client = launched(server, player);
        player.kill(level);

        // respawn returns a new player object, so the checks below read respawned instead of
        // player.
        ServerPlayer respawned = server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        client.tick();
        assertFalse(DaGouJiaoHumanCannonClientState.isFlying(client.player));
        server.runTicks(100);

        assertFalse(respawned.isNoGravity());
        // Full health of 20 and gravity back on show that no flight state carried over to the new
        // player.
        assertEquals(20.0F, respawned.getHealth());
        assertEquals(new Vec3(0.5, 0.0, 0.5), respawned.position());
    }

    private static DaGouJiaoEntity ridingTheCannon(ServerPlayer player) {
        // Two blocks along +X from the player, in the player's own level.
        DaGouJiaoEntity dog = TestHost.dog(player.level(), player.position().add(2.0, 0.0, 0.0));
        RiderSteps.tame(player, dog);
        RiderSteps.feed(player, dog, Items.ECHO_SHARD);
        RiderSteps.mount(player, dog);
        RiderSteps.join(player);
        return dog;
    }

    private static Minecraft launched(MinecraftServer server, ServerPlayer player) {
        Minecraft client = Minecraft.getInstance();
        ClientPacketDistributor.sendToServer(StartHumanCannonPayload.INSTANCE);
        // 82 ticks of charge reach the launch, which the server marks with no-gravity; the client
        // must tick before it reports the flying state.
        server.runTicks(82);
        assertTrue(player.isNoGravity());
        client.tick();
        assertTrue(DaGouJiaoHumanCannonClientState.isFlying(client.player));
        return client;
    }
}
