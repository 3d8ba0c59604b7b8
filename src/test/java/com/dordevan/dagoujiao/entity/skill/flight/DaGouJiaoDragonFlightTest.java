/*
 * Tests dragon flight for a grown dog fed an ender pearl. Toggling sets it hovering, and forward
 * input carries it into flight along the rider's look. The blink payload jumps it ahead and clears
 * the block at the landing point, and a second toggle grounds it. The rider looks toward positive
 * X and upward, so the flight must climb and gain X while Z stays at its starting 0.5.
 */
package com.dordevan.dagoujiao.entity.skill.flight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.RiderSteps;
import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.network.DragonBlinkPayload;
import com.dordevan.dagoujiao.network.ToggleDragonFlightPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

class DaGouJiaoDragonFlightTest {
    @Test
    void theEndWardenDogTakesOffFliesWhereTheRiderLooksBlinksAndLands() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(player, dog);
        RiderSteps.growUp(player, dog);
        RiderSteps.feed(player, dog, Items.ENDER_PEARL);
        RiderSteps.mount(player, dog);
        RiderSteps.join(player);
        player.setYRot(-90.0F);
        // A negative pitch looks upward, so forward flight should climb as well as move along
        // positive X.
        player.setXRot(-30.0F);
        server.runTicks(1);

        ClientPacketDistributor.sendToServer(ToggleDragonFlightPayload.INSTANCE);
        assertEquals(DragonFlightMode.HOVER, dog.getDragonFlightMode());
        player.setLastClientInput(RiderSteps.FORWARD);
        server.runTicks(40);
        assertEquals(DragonFlightMode.FLYING, dog.getDragonFlightMode());
        assertEquals(7.2F, dog.getDragonFlightSpeed(), 1.0E-4F);
        // Starting from y 0 and x 2.5, this needs more than 60 blocks of climb and nearly 100 of
        // travel within 40 ticks.
        assertTrue(dog.getY() > 60.0 && dog.getX() > 100.0, "flew up along the look: " + dog.position());
        assertEquals(0.5, dog.getZ(), 1.0E-3);

        Vec3 before = dog.position();
        // The landing is predicted as 100 blocks along the current direction of motion. Stone is
        // placed there to check that the blink clears whatever sits at its destination.
        Vec3 landing = before.add(dog.getDeltaMovement().normalize().scale(100.0));
        BlockPos inTheWay = BlockPos.containing(landing);
        level.setBlock(inTheWay, Blocks.STONE.defaultBlockState(), 3);
        ClientPacketDistributor.sendToServer(DragonBlinkPayload.INSTANCE);
        // Exact equality means the blink lands on the predicted point with no adjustment. The
        // rider, still mounted, must then sit exactly at its riding position on the moved dog.
        assertEquals(landing, dog.position());
        assertTrue(level.getBlockState(inTheWay).isAir());
        assertSame(dog, player.getVehicle());
        assertEquals(dog.getPassengerRidingPosition(player), player.position());

        ClientPacketDistributor.sendToServer(ToggleDragonFlightPayload.INSTANCE);
        assertEquals(DragonFlightMode.GROUNDED, dog.getDragonFlightMode());
        assertFalse(dog.isNoGravity());
    }
}
