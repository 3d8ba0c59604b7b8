/*
 * Builds a wither among skull-primed dogs and checks when the wither usurp ritual starts. In the
 * first test, a grown end warden dog, a warden dog and a breeze dog stand around the new wither.
 * All three are removed, one owned wither dog replaces them, the wither dies, and the advancement
 * is granted. Without the grown dog nothing is lifted, and the wither's spawn invulnerability just
 * runs out. start must run first, since it sets the shared server, level and player fields that
 * the helpers use.
 */
package com.dordevan.dagoujiao.entity.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.event.DaGouJiaoAdvancements;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WitherUsurpRitualTest {
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @Test
    void witherBuiltAmongThreePrimedDogsIsUsurpedByTheDragonDog() {
        start();
        // Twelve chickens grow this dog so the ender pearl gives it the end warden form; the echo
        // shard and breeze rod dogs stay small.
        DaGouJiaoEntity dragonDog = primedDog(new Vec3(5.5, 0.0, 0.5), Items.ENDER_PEARL, 12);
        DaGouJiaoEntity echoDog = primedDog(new Vec3(-4.5, 0.0, 0.5), Items.ECHO_SHARD, 0);
        DaGouJiaoEntity breezeDog = primedDog(new Vec3(0.5, 0.0, 5.5), Items.BREEZE_ROD, 0);
        WitherBoss wither = buildWither();

        // Spawn invulnerability (220 ticks) down to the cutoff, three stages of 20 ticks, then the
        // dying wither's removal.
        server.runTicks(300);

        assertTrue(dragonDog.isRemoved());
        assertTrue(echoDog.isRemoved());
        assertTrue(breezeDog.isRemoved());
        // Found by the isWitherDagoujiao predicate within a box around the wither; exactly one
        // such dog must exist in place of the three primed ones.
        List<DaGouJiaoEntity> witherDogs = level.getEntitiesOfClass(DaGouJiaoEntity.class,
                new AABB(-30, -5, -30, 30, 20, 30), DaGouJiaoEntity::isWitherDagoujiao);
        assertEquals(1, witherDogs.size());
        assertTrue(witherDogs.getFirst().isOwnedBy(player));
        assertTrue(wither.isDeadOrDying());
        assertTrue(player.getAdvancements().isDone(server.getAdvancements().get(DaGouJiaoAdvancements.WITHER_USURP_AGAIN)));
    }

    @Test
    void witherBuiltWithoutTheDragonDogStartsNoRitual() {
        start();
        DaGouJiaoEntity echoDog = primedDog(new Vec3(-4.5, 0.0, 0.5), Items.ECHO_SHARD, 0);
        DaGouJiaoEntity breezeDog = primedDog(new Vec3(0.5, 0.0, 5.5), Items.BREEZE_ROD, 0);
        WitherBoss wither = buildWither();

        // 230 ticks outlast the 220 ticks of spawn invulnerability.
        server.runTicks(230);

        // A ritual would have lifted both dogs, without gravity, to their points around the wither.
        for (DaGouJiaoEntity dog : List.of(echoDog, breezeDog)) {
            assertEquals(0.0, dog.getY());
            assertFalse(dog.isNoGravity());
        }
        // The invulnerability ran down to zero and the wither is alive, so no ritual cut its spawn
        // short or killed it.
        assertEquals(0, wither.getInvulnerableTicks());
        assertFalse(wither.isDeadOrDying());
    }

    private void start() {
        server = TestHost.start();
        level = server.overworld();
        player = TestHost.player(server, level, new Vec3(0.5, 0.0, -6.5));
    }

    /**
     * A dog tamed by the player, grown by chicken, given its form item and primed with a wither
     * skeleton skull.
     */
    private DaGouJiaoEntity primedDog(Vec3 position, Item formItem, int chickens) {
        DaGouJiaoEntity dog = TestHost.dog(level, position);
        // Taming by chicken is random, so up to 60 tries are made before any growth chickens are
        // fed.
        for (int attempt = 0; attempt < 60 && !dog.isTame(); attempt++) {
            feed(dog, Items.CHICKEN);
        }
        for (int chicken = 0; chicken < chickens; chicken++) {
            feed(dog, Items.CHICKEN);
        }
        // The form item goes before the skull, and readiness is checked only after the skull.
        feed(dog, formItem);
        feed(dog, Items.WITHER_SKELETON_SKULL);
        assertTrue(dog.isWitherUsurpReady());
        return dog;
    }

    private void feed(DaGouJiaoEntity dog, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.interactOn(dog, InteractionHand.MAIN_HAND);
    }

    /**
     * As the last skull placed on a soul sand T does: a wither with spawn invulnerability joins the
     * level there.
     */
    private WitherBoss buildWither() {
        // Placed at 0.5, 0, 0.5, five blocks from each of the three dog positions.
        WitherBoss wither = EntityType.WITHER.create(level, EntitySpawnReason.TRIGGERED);
        wither.moveTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
        // Starts the wither's spawn invulnerability timer, which both tests count their ticks
        // against.
        wither.makeInvulnerable();
        level.addFreshEntity(wither);
        return wither;
    }
}
