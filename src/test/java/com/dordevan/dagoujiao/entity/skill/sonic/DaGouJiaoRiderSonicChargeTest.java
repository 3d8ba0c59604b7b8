/*
 * Tests the rider's sonic charge: holding jump fills a charge that the dog reports from 0 to 1,
 * and letting go fires only if the charge is full. A full charge takes 80 ticks. While charging,
 * the dog pulls in and absorbs a nearby mob, and a release one tick short fires nothing. A dog fed
 * a breeze rod fires on the first jump tick and is thrown back. The end warden form fires a beam
 * that breaks a block, announced to the rider by an active and then an inactive beam payload.
 */
package com.dordevan.dagoujiao.entity.skill.sonic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.RiderSteps;
import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.network.PersistentBeamPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoRiderSonicChargeTest {
    @Test
    void holdingJumpChargesAndReleasingFiresTheBoom() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tameAndMount(player, dog);
        Chicken chicken = TestHost.spawn(EntityType.CHICKEN, level, new Vec3(6.5, 0.0, 0.5));
        // The chicken 4 blocks ahead of the dog must be absorbed during the charge, while the wolf
        // 38 blocks ahead on the same line must survive it and be hit only on release.
        Wolf wolf = TestHost.spawn(EntityType.WOLF, level, new Vec3(40.5, 0.0, 0.5));

        player.setLastClientInput(RiderSteps.JUMP);
        server.runTicks(40);
        // 40 of 80 ticks gives a progress of 0.5; the 0.02 tolerance covers about 1.6 ticks of
        // offset.
        assertEquals(0.5F, dog.getSonicChargeProgress(0.0F), 0.02F);
        server.runTicks(40);
        assertEquals(1.0F, dog.getSonicChargeProgress(0.0F));
        assertTrue(chicken.isDeadOrDying(), "the pulled chicken was absorbed");
        assertEquals(1, dog.getAbsorbedMobCount());
        assertFalse(wolf.isDeadOrDying());

        player.setLastClientInput(RiderSteps.NOTHING);
        // Switching input to NOTHING is the release. One tick is enough for the boom to reach the
        // wolf and for progress to drop back to 0.
        server.runTicks(1);
        assertTrue(wolf.isDeadOrDying(), "the wolf on the line was hit");
        assertEquals(0.0F, dog.getSonicChargeProgress(0.0F));
    }

    @Test
    void anEarlyReleaseFiresNothing() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tameAndMount(player, dog);
        Wolf wolf = TestHost.spawn(EntityType.WOLF, level, new Vec3(40.5, 0.0, 0.5));

        player.setLastClientInput(RiderSteps.JUMP);
        // 79 ticks is one short of the 80 a full charge needs, so the release must fire nothing
        // and still reset progress.
        server.runTicks(79);
        player.setLastClientInput(RiderSteps.NOTHING);
        server.runTicks(1);

        assertFalse(wolf.isDeadOrDying());
        assertEquals(0.0F, dog.getSonicChargeProgress(0.0F));
    }

    @Test
    void breezeWindFiresAtOnceAndKicksTheDogBack() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(player, dog);
        RiderSteps.feed(player, dog, Items.BREEZE_ROD);
        RiderSteps.mount(player, dog);
        player.setYRot(-90.0F);
        Wolf wolf = TestHost.spawn(EntityType.WOLF, level, new Vec3(40.5, 0.0, 0.5));

        player.setLastClientInput(RiderSteps.JUMP);
        // With the breeze rod there is no 80-tick charge: a single tick of jump already hits the
        // wolf.
        server.runTicks(1);
        assertTrue(wolf.isDeadOrDying());
        server.runTicks(3);
        // Starting from x 2.5 and facing positive X, the dog must be pushed more than 12.5 blocks
        // back within three ticks while keeping its rider.
        assertTrue(dog.getX() < -10.0, "recoil throws the dog back: " + dog.position());
        assertSame(dog, player.getVehicle());
    }

    @Test
    void theEndWardenFormFiresTheMicroBeamThatBlastsWhatItHits() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(player, dog);
        RiderSteps.growUp(player, dog);
        RiderSteps.feed(player, dog, Items.ENDER_PEARL);
        assertTrue(dog.isEndWardenForm());
        RiderSteps.mount(player, dog);
        player.setYRot(-90.0F);
        Minecraft client = RiderSteps.join(player);
        BlockPos wall = new BlockPos(40, 1, 0);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);

        player.setLastClientInput(RiderSteps.JUMP);
        // The beam charges for the same 80 ticks, and two ticks after release the stone at x 40
        // must be air.
        server.runTicks(80);
        player.setLastClientInput(RiderSteps.NOTHING);
        server.runTicks(2);

        assertTrue(level.getBlockState(wall).isAir(), "the beam blasted the wall");
        assertTrue(player.connection.sentPackets.stream()
                .anyMatch(packet -> packet instanceof PersistentBeamPayload beam && beam.active()));
        client.tick();
        server.runTicks(40);
        // Forty ticks later the newest packet to the rider must be an inactive beam payload, so
        // the end of the beam has been announced.
        assertTrue(player.connection.sentPackets.getLast() instanceof PersistentBeamPayload beam && !beam.active());
        client.tick();
    }
}
