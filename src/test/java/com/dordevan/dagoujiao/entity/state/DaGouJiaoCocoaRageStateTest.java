/*
 * Tests cocoa rage: cocoa beans used on the dog start a count that ends at tick 100 in a
 * self-destruct sphere of the configured radius. The blast clears blocks inside the sphere and
 * kills a wolf 6 blocks away. A wolf 12 blocks past the radius keeps its full health. The dog
 * outlives the blast itself but is removed within 20 more ticks.
 */
package com.dordevan.dagoujiao.entity.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.config.DaGouJiaoConfig;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoCocoaRageStateTest {
    @Test
    void cocoaRageEndsInTheSelfDestructSphereOfTheConfiguredRadius() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COCOA_BEANS));
        player.interactOn(dog, InteractionHand.MAIN_HAND);

        // After 99 ticks the counter reads 99; the wolves are spawned only then, one tick before
        // the blast.
        server.runTicks(99);
        assertEquals(99, dog.getCocoaRageTicks());
        int radius = DaGouJiaoConfig.SELF_DESTRUCT_RADIUS.get();
        Wolf near = TestHost.spawn(EntityType.WOLF, level, dog.position().add(6.0, 0.0, 0.0));
        Wolf far = TestHost.spawn(EntityType.WOLF, level, dog.position().add(radius + 12.0, 0.0, 0.0));
        server.runTicks(1);

        // The sphere is measured from the dog's mid-height. A block 5 inside its lower edge must
        // be air, and one 5 below that edge must still be stone.
        BlockPos center = BlockPos.containing(dog.position().add(0.0, dog.getBbHeight() * 0.5, 0.0));
        assertTrue(level.getBlockState(center.offset(0, 5 - radius, 0)).isAir());
        assertTrue(level.getBlockState(center.offset(0, -radius - 5, 0)).is(Blocks.STONE));
        assertFalse(near.isAlive());
        assertEquals(far.getMaxHealth(), far.getHealth());
        assertTrue(dog.isAlive());

        server.runTicks(20);
        assertTrue(dog.isRemoved());
    }
}
