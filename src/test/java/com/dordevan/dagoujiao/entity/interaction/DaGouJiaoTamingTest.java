/*
 * Checks what feeding does to the dog through server-side player interactions. Raw chicken tames
 * an untamed dog by chance, and chicken grows a tamed dog one absorbed mob at a time up to twelve.
 * Single items change its state, forms and marks, and a marked dog drops the dragon egg on death.
 * Each test starts its own host, player and dog. The shared feed helper asserts that each item
 * interaction succeeds and consumes exactly one item.
 */
package com.dordevan.dagoujiao.entity.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoTamingTest {
    @Test
    void chickenTamesTheDogByChanceAndIsEatenOnEveryTry() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        ItemStack chicken = new ItemStack(Items.CHICKEN, 64);
        player.setItemInHand(InteractionHand.MAIN_HAND, chicken);

        // Loops until tamed with 64 tries as a cap matching the stack, so an unlucky run fails on
        // the ownership assertion instead of looping forever.
        int tries = 0;
        while (!dog.isTame() && tries < 64) {
            assertEquals(InteractionResult.SUCCESS, player.interactOn(dog, InteractionHand.MAIN_HAND));
            tries++;
        }

        assertTrue(dog.isOwnedBy(player));
        // Every try eats one chicken whether it tames or not, so the stack shrinks by exactly the
        // try count; chickens eaten while taming are not counted as absorbed mobs.
        assertEquals(64 - tries, chicken.getCount());
        assertEquals(0, dog.getAbsorbedMobCount());
        // The loop stops on the try that tamed, so exactly tries - 1 tries failed; event 7 must
        // appear and event 6 must be sent once per failed try, e.g. 5 tries give 4.
        assertTrue(player.connection.sentPackets.contains(new ClientboundEntityEventPacket(dog.getId(), (byte) 7)));
        assertEquals(tries - 1, player.connection.sentPackets.stream()
                .filter(new ClientboundEntityEventPacket(dog.getId(), (byte) 6)::equals).count());
    }

    @Test
    void theOwnersChickenGrowsTheDogUpToTwelve() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        dog.tame(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKED_CHICKEN, 13));

        // Each of the first eleven chickens adds 5 to a base of 6 maximum health, e.g. the fourth
        // gives 6 + 4 × 5 = 26, while scale stays at 1.
        for (int fed = 1; fed <= 11; fed++) {
            player.interactOn(dog, InteractionHand.MAIN_HAND);
            assertEquals(fed, dog.getAbsorbedMobCount());
            assertEquals(6.0F + fed * 5.0F, dog.getMaxHealth());
            assertEquals(1.0, dog.getAttributeValue(Attributes.SCALE));
        }
        // The twelfth gives 6 + 12 × 5 = 66 and jumps scale straight from 1 to 2.5.
        player.interactOn(dog, InteractionHand.MAIN_HAND);
        assertEquals(12, dog.getAbsorbedMobCount());
        assertEquals(66.0F, dog.getMaxHealth());
        assertEquals(2.5, dog.getAttributeValue(Attributes.SCALE));

        // The thirteenth chicken in the stack is fed past the cap, and the count stays at twelve.
        player.interactOn(dog, InteractionHand.MAIN_HAND);
        assertEquals(12, dog.getAbsorbedMobCount());
    }

    @Test
    void feedingItemsGiveTheSmallDogItsStatesAndForms() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        dog.tame(player);

        feed(player, dog, Items.BELL);
        assertEquals(DaGouJiaoStateType.ABSORBED, dog.getDaGouJiaoStateType());

        feed(player, dog, Items.ECHO_SHARD);
        assertTrue(dog.isWardenForm());

        // A totem sets both the cannon timer and the shelter effect to 1200 ticks.
        feed(player, dog, Items.TOTEM_OF_UNDYING);
        assertEquals(1200, dog.getNetherStarCannonTicks());
        assertEquals(1200, dog.getEffect(ModMobEffects.UNDYING_SHELTER).getDuration());

        feed(player, dog, Items.WITHER_SKELETON_SKULL);
        assertTrue(dog.isWitherUsurpReady());

        // The breeze rod adds the breeze wind and clears the warden form from the echo shard, so
        // these two are not kept together.
        feed(player, dog, Items.BREEZE_ROD);
        assertTrue(dog.hasBreezeWind());
        assertFalse(dog.isWardenForm());
    }

    @Test
    void feedingItemsGiveTheGrownDogTheEndWardenFormAndTheUsurpMark() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        dog.tame(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHICKEN, 12));
        for (int fed = 0; fed < 12; fed++) {
            player.interactOn(dog, InteractionHand.MAIN_HAND);
        }

        // Fed only after full growth here; it gives the end warden form and raises maximum health
        // from 66 to 120.
        feed(player, dog, Items.ENDER_PEARL);
        assertTrue(dog.isEndWardenForm());
        assertEquals(120.0F, dog.getMaxHealth());

        feed(player, dog, Items.DRAGON_EGG);
        assertTrue(dog.isDragonUsurpMarked());
        assertEquals(player.getUUID(), dog.getDragonUsurpPlayerUuid().orElseThrow());

        // Killing the marked dog drops exactly one dragon egg inside the box around it, so the
        // eaten egg is given back.
        dog.kill(level);
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(-5, -5, -5, 10, 5, 5),
                item -> item.getItem().is(Items.DRAGON_EGG)).size());
    }

    /**
     * Hands two items so that a single successful feed leaves exactly one; eating none or both
     * would fail the count check.
     */
    private static void feed(ServerPlayer player, DaGouJiaoEntity dog, Item item) {
        ItemStack stack = new ItemStack(item, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        assertEquals(InteractionResult.SUCCESS, player.interactOn(dog, InteractionHand.MAIN_HAND));
        assertEquals(1, stack.getCount(), item + " eaten once");
    }
}
