/*
 * Tests three skills of the wither variant, each starting from a tamed, mounted, joined wither dog
 * after one server tick. The chew payload opens rifts that drain, lift and then kill the wolves
 * around the dog. The death array payload marks wolves 40 blocks out, fires after a delay and
 * breaks the ground under them. Flying forward at top speed makes the dog break through a stone
 * wall at a cost in health.
 */
package com.dordevan.dagoujiao.entity.skill.wither;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.RiderSteps;
import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.network.EnderRiftPayload;
import com.dordevan.dagoujiao.network.StartChewCannonPayload;
import com.dordevan.dagoujiao.network.StartWitherDeathArrayPayload;
import com.dordevan.dagoujiao.network.ToggleDragonFlightPayload;
import com.dordevan.dagoujiao.registry.ModEntities;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

class WitherDagouJiaoSkillsTest {
    @Test
    void riftPrisonLiftsAndDrainsTheNearbyWolves() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = witherDogRiddenBy(server, player);
        List<Wolf> wolves = wolvesAround(level, dog, 10.0);

        ClientPacketDistributor.sendToServer(StartChewCannonPayload.INSTANCE);
        // For this variant the chew payload opens rifts, which the rider learns of through an
        // EnderRiftPayload. The client is ticked once before the server runs on.
        assertTrue(player.connection.sentPackets.stream().anyMatch(EnderRiftPayload.class::isInstance));
        Minecraft.getInstance().tick();
        // Timeline from the send: after 1 tick every wolf has lost health, after 11 each is above
        // y 1, and after 31 all are dead.
        server.runTicks(1);
        for (Wolf wolf : wolves) {
            assertTrue(wolf.getHealth() < wolf.getMaxHealth(), "drained");
        }
        server.runTicks(10);
        for (Wolf wolf : wolves) {
            assertTrue(wolf.getY() > 1.0, "lifted towards the rifts: " + wolf.position());
        }
        server.runTicks(20);
        for (Wolf wolf : wolves) {
            assertTrue(wolf.isDeadOrDying());
        }
    }

    @Test
    void theDeathArrayMarksTheWolvesAndBlastsThemFromItsRifts() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = witherDogRiddenBy(server, player);
        List<Wolf> wolves = wolvesAround(level, dog, 40.0);

        ClientPacketDistributor.sendToServer(StartWitherDeathArrayPayload.INSTANCE);
        for (Wolf wolf : wolves) {
            assertTrue(wolf.hasGlowingTag());
        }
        // Alive after 29 ticks but dead by 34 puts the rift fire in ticks 30 to 34. The first wolf
        // is the one 40 blocks along positive X.
        server.runTicks(29);
        assertFalse(wolves.getFirst().isDeadOrDying(), "the rifts fire only after their delay");
        server.runTicks(5);
        for (Wolf wolf : wolves) {
            assertTrue(wolf.isDeadOrDying());
        }
        server.runTicks(2);
        // Two more ticks pass before the block under the first wolf's final position must be air.
        assertTrue(level.getBlockState(wolves.getFirst().blockPosition().below()).isAir(), "blasted ground");
    }

    @Test
    void flyingAtTopSpeedTheWitherDogCrashesThroughTheWallAhead() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = witherDogRiddenBy(server, player);
        player.setXRot(-10.0F);
        // The wall fills y 0 to 59 and z -4 to 4 at x 300, 540 stone blocks in all, across the
        // flight line at z 0.5.
        for (int y = 0; y < 60; y++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(new BlockPos(300, y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }

        ClientPacketDistributor.sendToServer(ToggleDragonFlightPayload.INSTANCE);
        player.setLastClientInput(RiderSteps.FORWARD);
        server.runTicks(39);
        // Full health at tick 39 and less at tick 42 place the crash into the wall within those
        // three ticks.
        assertTrue(dog.getHealth() == dog.getMaxHealth());
        server.runTicks(3);

        assertTrue(dog.getHealth() < dog.getMaxHealth(), "each crash costs the dog health");
        int wallLeft = 0;
        for (int y = 0; y < 60; y++) {
            for (int z = -4; z <= 4; z++) {
                wallLeft += level.getBlockState(new BlockPos(300, y, z)).isAir() ? 0 : 1;
            }
        }
        // Fewer than 440 of the 540 blocks left means the crash broke more than 100.
        assertTrue(wallLeft < 60 * 9 - 100, "the wall ahead was blasted open: " + wallLeft + " left");
    }

    /**
     * Spawns the wither variant two blocks along X from the player, tames and mounts it, joins the
     * client, and runs one tick before returning it.
     */
    private static DaGouJiaoEntity witherDogRiddenBy(MinecraftServer server, ServerPlayer player) {
        DaGouJiaoEntity dog = TestHost.spawn(ModEntities.WITHER_DAGOUJIAO.get(), player.level(), new Vec3(2.5, 0.0, 0.5));
        RiderSteps.tameAndMount(player, dog);
        RiderSteps.join(player);
        server.runTicks(1);
        return dog;
    }

    /**
     * Spawns five wolves around the dog: four at the given distance along plus and minus X and Z,
     * and one offset by that distance on both X and Z, about 1.41 times as far. The list order is
     * fixed, so getFirst is the wolf on positive X.
     */
    private static List<Wolf> wolvesAround(ServerLevel level, DaGouJiaoEntity dog, double distance) {
        return List.of(
                TestHost.spawn(EntityType.WOLF, level, dog.position().add(distance, 0.0, 0.0)),
                TestHost.spawn(EntityType.WOLF, level, dog.position().add(-distance, 0.0, 0.0)),
                TestHost.spawn(EntityType.WOLF, level, dog.position().add(0.0, 0.0, distance)),
                TestHost.spawn(EntityType.WOLF, level, dog.position().add(0.0, 0.0, -distance)),
                TestHost.spawn(EntityType.WOLF, level, dog.position().add(distance, 0.0, distance)));
    }
}
