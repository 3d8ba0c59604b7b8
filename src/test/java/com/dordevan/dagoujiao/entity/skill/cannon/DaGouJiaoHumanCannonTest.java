/*
 * Checks the warden dog's human cannon in three variants. The echo-shard dog fires its rider at a
 * stone wall, leaving 5 health and the glass cannon advancement, and the fatal impact spreads
 * sculk. A totem-fed dog grants the netherite cannon advancement and shelters the rider through
 * the flight. A grown end warden dog blinks its rider back from a fatal hit with 1 health at the
 * mouth's height, and the client shows a pearl pop. Each test mounts a tamed dog, joins a client,
 * aims, and starts the cannon with the start payload.
 */
package com.dordevan.dagoujiao.entity.skill.cannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.RiderSteps;
import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.client.player.DaGouJiaoHumanCannonClientState;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.event.DaGouJiaoAdvancements;
import com.dordevan.dagoujiao.network.StartHumanCannonPayload;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

class DaGouJiaoHumanCannonTest {
    @Test
    void theWardenDogFiresItsRiderWhoseFatalImpactLeavesSculk() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(player, dog);
        RiderSteps.feed(player, dog, Items.ECHO_SHARD);
        RiderSteps.mount(player, dog);
        Minecraft client = RiderSteps.join(player);
        // Yaw -90 aims along +X, at the wall built from x 200.
        player.setYRot(-90.0F);
        buildWall(level, 200);
        server.runTicks(1);

        ClientPacketDistributor.sendToServer(StartHumanCannonPayload.INSTANCE);
        // Right after the start payload the rider is off the dog but listed as its cannon
        // passenger for the charge.
        assertNull(player.getVehicle());
        assertTrue(dog.isHumanCannonPassenger(player));
        // After 80 ticks the launch is done: the rider is released at 5 health with the glass
        // cannon advancement and without the netherite one.
        server.runTicks(80);
        assertFalse(dog.isHumanCannonPassenger(player));
        assertEquals(5.0F, player.getHealth());
        assertTrue(isDone(server, player, DaGouJiaoAdvancements.TRUE_GLASS_CANNON));
        assertFalse(isDone(server, player, DaGouJiaoAdvancements.NETHERITE_CANNON));
        client.tick();
        assertTrue(DaGouJiaoHumanCannonClientState.isFlying(client.player));

        server.runTicks(20);
        assertTrue(player.isDeadOrDying(), "the impact killed the glass cannon");
        // The impact position is taken from the dead player before sculk gets five ticks to spread
        // around it.
        BlockPos impact = player.blockPosition();
        server.runTicks(5);
        // Any sculk counted by countSculk around the impact, with 18 as its range argument, shows
        // the spread.
        assertTrue(RiderSteps.countSculk(level, impact, 18) > 0, "sculk spread around the impact " + impact);
        client.tick();
        assertFalse(DaGouJiaoHumanCannonClientState.isFlying(client.player));
    }

    @Test
    void aTotemFedDogFiresTheNetheriteCannonWhoseRiderIsSheltered() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(player, dog);
        RiderSteps.feed(player, dog, Items.ECHO_SHARD);
        RiderSteps.feed(player, dog, Items.TOTEM_OF_UNDYING);
        RiderSteps.mount(player, dog);
        RiderSteps.join(player);
        // Pitched downward and given no wall, so the flight ends in the ground, where the shelter
        // must keep the rider alive.
        player.setXRot(60.0F);
        server.runTicks(1);

        ClientPacketDistributor.sendToServer(StartHumanCannonPayload.INSTANCE);
        server.runTicks(80);
        assertTrue(isDone(server, player, DaGouJiaoAdvancements.NETHERITE_CANNON));
        assertTrue(player.hasEffect(ModMobEffects.UNDYING_SHELTER));
        server.runTicks(20);
        assertFalse(player.isDeadOrDying());
    }

    @Test
    void theEndWardenCannonBlinksItsRiderBackFromAFatalHit() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(player, dog);
        RiderSteps.growUp(player, dog);
        RiderSteps.feed(player, dog, Items.ENDER_PEARL);
        RiderSteps.mount(player, dog);
        Minecraft client = RiderSteps.join(player);
        player.setYRot(-90.0F);
        buildWall(level, 200);
        server.runTicks(1);

        ClientPacketDistributor.sendToServer(StartHumanCannonPayload.INSTANCE);
        server.runTicks(80);
        assertTrue(player.hasEffect(ModMobEffects.ENDER_BLINK));
        // The position right after launch is the mouth the blink must return the rider to.
        Vec3 mouth = player.position();
        // Ticks until the blink effect ends, at most 20, instead of waiting a fixed time.
        for (int tick = 0; tick < 20 && player.hasEffect(ModMobEffects.ENDER_BLINK); tick++) {
            server.runTicks(1);
        }

        assertFalse(player.isDeadOrDying());
        // The fatal hit leaves exactly 1 health once the blink has run.
        assertEquals(1.0F, player.getHealth());
        assertFalse(player.hasEffect(ModMobEffects.ENDER_BLINK));
        // At the charged mouth's height. Horizontally only beside the dog: a random stroll the
        // dog starts in the launch tick can turn it away from the aim before the rider is held.
        assertEquals(mouth.y, player.getY(), 1.0E-6);
        assertTrue(player.position().subtract(mouth).horizontalDistance() < 4.0);
        client.tick();
        assertTrue(client.gameRenderer.getItemActivationItem().is(Items.ENDER_PEARL), "the totem-like pop on the client");
    }

    /**
     * Looks up the advancement by id on the server and reads this player's progress on it.
     */
    private static boolean isDone(MinecraftServer server, ServerPlayer player, ResourceLocation advancement) {
        return player.getAdvancements().isDone(server.getAdvancements().get(advancement));
    }

    /**
     * Stone wall 4 blocks thick from x to x + 3, 40 blocks high and 7 wide across z -3 to 3, so it
     * spans the launch line at z 0.5.
     */
    private static void buildWall(ServerLevel level, int x) {
        for (int thickness = 0; thickness < 4; thickness++) {
            for (int y = 0; y < 40; y++) {
                for (int z = -3; z <= 3; z++) {
                    level.setBlock(new BlockPos(x + thickness, y, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
    }
}
