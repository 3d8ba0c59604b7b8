package com.dordevan.dagoujiao;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * What a player does to get a dog ready for its skills: feeding through a use on the dog,
 * mounting it with an empty hand, holding keys, and joining with the client.
 */
public final class RiderSteps {
    /**
     * Input's seven flags run forward, backward, left, right, jump, shift, sprint, so each
     * constant sets exactly one.
     */
    public static final Input NOTHING = Input.EMPTY;
    public static final Input FORWARD = new Input(true, false, false, false, false, false, false);
    public static final Input JUMP = new Input(false, false, false, false, true, false, false);
    public static final Input SHIFT = new Input(false, false, false, false, false, true, false);

    private RiderSteps() {
    }

    /** Feeds raw chicken until the chance tames the dog. */
    public static void tame(ServerPlayer player, DaGouJiaoEntity dog) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHICKEN, 64));
        // Taming is by chance. The loop makes at most 64 tries, one per chicken, and the assert
        // below fails if none succeed.
        for (int tries = 0; tries < 64 && !dog.isTame(); tries++) {
            player.interactOn(dog, InteractionHand.MAIN_HAND);
        }
        assertTrue(dog.isOwnedBy(player));
    }

    /** Feeds chicken up to the full-grown twelve. */
    public static void growUp(ServerPlayer player, DaGouJiaoEntity dog) {
        // Twelve cooked chicken covers a dog starting at zero, one count per feed. The loop has no
        // other exit.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKED_CHICKEN, 12));
        while (dog.getAbsorbedMobCount() < 12) {
            player.interactOn(dog, InteractionHand.MAIN_HAND);
        }
    }

    public static void feed(ServerPlayer player, DaGouJiaoEntity dog, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.interactOn(dog, InteractionHand.MAIN_HAND);
    }

    public static void mount(ServerPlayer player, DaGouJiaoEntity dog) {
        // An empty hand makes the use a mount rather than a feed.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(dog, InteractionHand.MAIN_HAND);
        assertSame(dog, player.getVehicle());
    }

    /** Tames the dog and mounts it, facing along +X. */
    public static void tameAndMount(ServerPlayer player, DaGouJiaoEntity dog) {
        tame(player, dog);
        mount(player, dog);
        // A yaw of -90 points along +X.
        player.setYRot(-90.0F);
    }

    /** Connects the started client to the server as this player. */
    public static Minecraft join(ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(player);
        return minecraft;
    }

    /** The sculk blocks in the cube of the given radius around the center. */
    public static int countSculk(ServerLevel level, BlockPos center, int radius) {
        // Checks (2r+1)³ positions. For example, radius 2 scans 125 blocks.
        int count = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (level.getBlockState(center.offset(x, y, z)).is(Blocks.SCULK)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
