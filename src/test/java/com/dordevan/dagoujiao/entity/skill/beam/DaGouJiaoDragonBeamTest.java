/*
 * Checks the wither dog's dragon beam with a mounted rider and a joined client. Starting the beam
 * sends a charge payload, takes control from the rider, holds the dog still, and vetoes
 * dismounting. After its delay the beam kills a wolf in line, recording a dragon_beam death
 * credited to the rider. It then cuts a stone block farther along over later ticks. Pressing the
 * key again sends a clear payload, hands control back, and leaves the block uncut.
 */
package com.dordevan.dagoujiao.entity.skill.beam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.RiderSteps;
import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.network.CustomBeamChargePayload;
import com.dordevan.dagoujiao.network.CustomBeamClearPayload;
import com.dordevan.dagoujiao.network.StartDragonBeamPayload;
import com.dordevan.dagoujiao.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;

class DaGouJiaoDragonBeamTest {
    @Test
    void theWitherDogChargesHoldsItsRiderAndCutsTheBeamAfterItsDelay() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.spawn(ModEntities.WITHER_DAGOUJIAO.get(), level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tameAndMount(player, dog);
        Minecraft client = RiderSteps.join(player);
        server.runTicks(1);
        // The wolf at x 60.5 and the stone at x 100 both lie along +X from the dog, so one beam
        // reaches both.
        Wolf wolf = TestHost.spawn(EntityType.WOLF, level, new Vec3(60.5, 0.0, 0.5));
        BlockPos onTheLine = new BlockPos(100, 1, 0);
        level.setBlock(onTheLine, Blocks.STONE.defaultBlockState(), 3);
        List<DamageSource> deaths = new ArrayList<>();
        // Records the source of every death so the beam's damage type and credited entity can be
        // checked.
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> deaths.add(event.getSource()));

        ClientPacketDistributor.sendToServer(StartDragonBeamPayload.INSTANCE);
        // The charge payload is already among the sent packets right after the send, before any
        // tick runs.
        assertTrue(player.connection.sentPackets.stream().anyMatch(CustomBeamChargePayload.class::isInstance));
        client.tick();
        assertNull(dog.getControllingPassenger());
        Vec3 start = dog.position();
        player.setLastClientInput(RiderSteps.FORWARD);
        server.runTicks(10);
        // Ten ticks of forward input leave the position unchanged, so the charging dog does not
        // move.
        assertEquals(start, dog.position());
        player.setLastClientInput(RiderSteps.SHIFT);
        server.runTicks(1);
        assertSame(dog, player.getVehicle(), "the charge vetoes the dismount");

        // After 10 + 1 + 72 = 83 ticks of charge, neither target is hit yet; three ticks later the
        // wolf is dead, so the beam fires in that window.
        server.runTicks(72);
        assertFalse(level.getBlockState(onTheLine).isAir());
        assertFalse(wolf.isDeadOrDying());
        server.runTicks(3);
        assertTrue(wolf.isDeadOrDying());
        assertEquals("dragon_beam", deaths.getFirst().getMsgId());
        assertSame(player, deaths.getFirst().getEntity());
        server.runTicks(10);
        // The stone block farther out is gone only after the ten ticks that follow the wolf's
        // death.
        assertTrue(level.getBlockState(onTheLine).isAir(), "the cut goes on over the next ticks");

        // Once the cut is over, shift dismounts as usual.
        player.setLastClientInput(RiderSteps.SHIFT);
        server.runTicks(1);
        assertNull(player.getVehicle());
    }

    @Test
    void pressingTheKeyAgainCancelsTheChargeAndItsCut() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.spawn(ModEntities.WITHER_DAGOUJIAO.get(), level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tameAndMount(player, dog);
        RiderSteps.join(player);
        server.runTicks(1);
        BlockPos onTheLine = new BlockPos(100, 1, 0);
        level.setBlock(onTheLine, Blocks.STONE.defaultBlockState(), 3);

        ClientPacketDistributor.sendToServer(StartDragonBeamPayload.INSTANCE);
        server.runTicks(20);
        // Pressed again twenty ticks into the charge, which cancels it and returns control to the
        // rider.
        ClientPacketDistributor.sendToServer(StartDragonBeamPayload.INSTANCE);
        assertTrue(player.connection.sentPackets.stream().anyMatch(CustomBeamClearPayload.class::isInstance));
        assertSame(player, dog.getControllingPassenger());
        // Eighty more ticks run past the 86 ticks by which the first test's beam had fired, yet
        // the stone stays.
        server.runTicks(80);

        assertFalse(level.getBlockState(onTheLine).isAir());
    }
}
