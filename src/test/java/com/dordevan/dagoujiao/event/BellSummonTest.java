/*
 * Tests the bell summon: using a placed bell with an empty hand converts a nearby wolf into a
 * DaGouJiao and grants the bell summon advancement. Using a bell item on a non-bell block converts
 * nothing.
 */
package com.dordevan.dagoujiao.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BellSummonTest {
    @Test
    void ringingABellTurnsWolvesInTheBoxIntoDaGouJiao() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        BlockPos bell = new BlockPos(0, 0, 0);
        level.setBlock(bell, Blocks.BELL.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TestHost.player(server, level, new Vec3(2.5, 0.0, 0.5));
        // From the bell at the origin, the wolf at x 10 must be converted. The one at x 20 and the
        // one 3 blocks straight above the bell must be left.
        Wolf near = TestHost.spawn(EntityType.WOLF, level, new Vec3(10.0, 0.0, 0.5));
        Wolf far = TestHost.spawn(EntityType.WOLF, level, new Vec3(20.0, 0.0, 0.5));
        Wolf above = TestHost.spawn(EntityType.WOLF, level, new Vec3(0.5, 3.0, 0.5));

        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(bell), bell, false));

        // Removal of the near wolf, plus exactly one DaGouJiao in a 60 by 10 by 60 box around the
        // bell, shows a single dog took that wolf's place.
        assertTrue(near.isRemoved());
        assertFalse(far.isRemoved());
        assertFalse(above.isRemoved());
        assertEquals(1, level.getEntitiesOfClass(DaGouJiaoEntity.class, new AABB(-30, -5, -30, 30, 5, 30)).size());
        assertTrue(player.getAdvancements().isDone(server.getAdvancements().get(DaGouJiaoAdvancements.BELL_SUMMON)));
    }

    @Test
    void ringingAnyOtherBlockSummonsNothing() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(2.5, 0.0, 0.5));
        Wolf wolf = TestHost.spawn(EntityType.WOLF, level, new Vec3(1.5, 0.0, 0.5));
        BlockPos stone = new BlockPos(0, -1, 0);

        // A bell item used on the stone below the origin is a click on a non-bell block, so the
        // wolf standing close by must stay.
        player.gameMode.useItemOn(player, level, new ItemStack(Items.BELL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(stone), stone, false));

        assertFalse(wolf.isRemoved());
    }
}
