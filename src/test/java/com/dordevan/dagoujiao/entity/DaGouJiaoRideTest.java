/*
 * Checks who may ride a tamed dog. A stranger's empty-hand interaction passes without mounting,
 * while the owner mounts and becomes the controlling passenger. The owner steers the dog with yaw
 * and forward input and dismounts with shift.
 */
package com.dordevan.dagoujiao.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.RiderSteps;
import com.dordevan.dagoujiao.TestHost;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoRideTest {
    @Test
    void theOwnerMountsAndSteersTheDogWhileOthersCannotRideIt() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer owner = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        ServerPlayer stranger = TestHost.player(server, level, new Vec3(0.5, 0.0, 2.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(owner, dog);

        // An empty hand rules out any feeding path, so the PASS result comes from the stranger
        // being refused the mount.
        stranger.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(InteractionResult.PASS, stranger.interactOn(dog, InteractionHand.MAIN_HAND));
        assertNull(stranger.getVehicle());
        RiderSteps.mount(owner, dog);
        assertSame(owner, dog.getControllingPassenger());

        // A yaw of -90 faces +X, so ten ticks of forward input must carry the dog from x 2.5 past
        // 10 while z stays at 0.5.
        owner.setYRot(-90.0F);
        owner.setLastClientInput(RiderSteps.FORWARD);
        server.runTicks(10);
        assertEquals(-90.0F, dog.getYRot());
        assertTrue(dog.getX() > 10.0, "the dog ran along +X: " + dog.position());
        assertEquals(0.5, dog.getZ(), 1.0E-6);
        // The rider's x must match the dog's passenger seat after the run, so the rider moves with
        // the dog.
        assertEquals(dog.getPassengerRidingPosition(owner).x, owner.getX(), 1.0E-6);

        // SHIFT as the rider's last client input dismounts on the next tick.
        owner.setLastClientInput(RiderSteps.SHIFT);
        server.runTicks(1);
        assertNull(owner.getVehicle());
    }
}
