/*
 * Drives the chew skill on a test server: the rider sends the start payload, and the tests check
 * which bodies the dog grips, bites, launches and lets go. Each test builds its own server, rider
 * and dog, then tames, feeds or grows, mounts and joins, and sets the rider's yaw. It runs one
 * tick before any payload is sent. The echo-shard case follows a fired player into a wall, then a
 * fired wolf through a dimension change. The grown case checks that two bodies in the mouth are
 * held and bitten together.
 */
package com.dordevan.dagoujiao.entity.skill.chew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.RiderSteps;
import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.network.StartChewCannonPayload;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

class DaGouJiaoChewTest {
    @Test
    void theWardenDogChewsWhatIsInFrontAndFiresItToExplode() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer rider = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(rider, dog);
        RiderSteps.feed(rider, dog, Items.ECHO_SHARD);
        RiderSteps.mount(rider, dog);
        RiderSteps.join(rider);
        // A yaw of -90 faces the positive X axis, where the victim, the wolf and the stone column
        // are placed.
        rider.setYRot(-90.0F);
        server.runTicks(1);
        ServerPlayer victim = TestHost.player(server, level, new Vec3(dog.getX() + 2.2, 0.0, 0.5));
        // A stone column at x 60, y 0 to 7, stands across the flight line, so the fired player has
        // something to hit and the blast has blocks to break.
        for (int y = 0; y < 8; y++) {
            level.setBlock(new BlockPos(60, y, 0), Blocks.STONE.defaultBlockState(), 3);
        }

        ClientPacketDistributor.sendToServer(StartChewCannonPayload.INSTANCE);
        // No tick runs between the send and this check, so the grip must take effect while the
        // payload is handled.
        assertTrue(victim.isNoGravity(), "held in the mouth");
        server.runTicks(80);
        // A player starts at 20 health, so 10 left means exactly one bite of 10 landed during the
        // 80 ticks.
        assertEquals(10.0F, victim.getHealth(), "bitten once");
        assertTrue(victim.getX() > dog.getX() + 4.0, "fired ahead: " + victim.position());

        server.runTicks(10);
        assertTrue(victim.isDeadOrDying(), "the impact blast killed the fired player");
        assertTrue(level.getBlockState(new BlockPos(60, 1, 0)).isAir(), "the blast broke the wall");
        server.runTicks(5);
        // The sculk is counted within 22 blocks of where the fired player ended, five ticks after
        // the blast.
        assertTrue(RiderSteps.countSculk(level, victim.blockPosition(), 22) > 0);

        // A fired mob that goes through a portal mid-flight is let go in the other dimension.
        Wolf wolf = TestHost.spawn(EntityType.WOLF, level, new Vec3(dog.getX() + 2.2, 0.0, 0.5));
        // Raising the wolf to 20 health matches the player's, so a bite like the one above leaves
        // it alive to be fired.
        wolf.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
        wolf.setHealth(20.0F);
        ClientPacketDistributor.sendToServer(StartChewCannonPayload.INSTANCE);
        server.runTicks(82);
        assertTrue(wolf.isNoGravity() && wolf.getX() > dog.getX() + 4.0, "fired: " + wolf.position());
        // The teleport stands in for a portal crossing mid-flight. One tick later the wolf must
        // have gravity and physics back and still be alive, which means no impact blast went off.
        wolf.teleportTo(server.getLevel(Level.NETHER), 0.5, 0.0, 0.5, Set.of(), 0.0F, 0.0F, false);
        server.runTicks(1);
        assertFalse(wolf.isNoGravity() || wolf.noPhysics, "released in the nether");
        assertTrue(wolf.isAlive(), "no blast");
    }

    @Test
    void theGrownDogsGiantChewHoldsAndBitesEverythingInItsMouth() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer rider = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tame(rider, dog);
        RiderSteps.growUp(rider, dog);
        RiderSteps.mount(rider, dog);
        RiderSteps.join(rider);
        rider.setYRot(-90.0F);
        server.runTicks(1);
        Wolf wolf = TestHost.spawn(EntityType.WOLF, level, new Vec3(dog.getX() + 2.2, 0.0, 0.5));
        // Wolf and player stand side by side at z 0.5 and 1.0, so both are in the grown dog's
        // mouth at once.
        ServerPlayer victim = TestHost.player(server, level, new Vec3(dog.getX() + 2.2, 0.0, 1.0));

        ClientPacketDistributor.sendToServer(StartChewCannonPayload.INSTANCE);
        assertTrue(wolf.isNoGravity() && victim.isNoGravity(), "both held in the mouth");
        double mouthY = victim.getY();
        assertTrue(mouthY > 1.0, "lifted to the mouth: " + mouthY);
        // One tick after the grip the wolf is dead and the player has lost exactly 10 of 20. Four
        // ticks more finish the player, who no longer has no-gravity once dead.
        server.runTicks(1);
        assertTrue(wolf.isDeadOrDying());
        assertEquals(10.0F, victim.getHealth());
        server.runTicks(4);
        assertTrue(victim.isDeadOrDying());
        assertFalse(victim.isNoGravity());
    }
}
