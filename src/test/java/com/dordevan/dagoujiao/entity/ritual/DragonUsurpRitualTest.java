/*
 * Runs the End's dragon respawn beside a fully grown, dragon-egg-marked dog and checks both
 * outcomes. If the dog survives, it rises and spins while every pillar crystal beams at it. When
 * the respawn ends, the dog takes the end warden form, loses the mark, and kills the new dragon in
 * the player's name, which grants the advancement. If the dog dies mid-ritual, the crystals keep
 * their portal beam, the dragon lives, and no advancement is granted. Each test calls markedGiant
 * first, since it starts the server and sets the shared fields.
 */
package com.dordevan.dagoujiao.entity.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.event.DaGouJiaoAdvancements;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DragonUsurpRitualTest {
    // Ticks from the respawn's start into its dragon stage, after the pillars are summoned.
    private static final int INTO_DRAGON_STAGE = 125;
    // Ticks from there until the respawn has ended and the delayed execution has run.
    private static final int PAST_EXECUTION = 90;
    /**
     * Box around the origin large enough to take in all ten pillar crystals.
     */
    private static final AABB END_ISLAND = new AABB(-100, -10, -100, 100, 300, 100);

    /**
     * Set by markedGiant; a test must call it before reading these fields.
     */
    private MinecraftServer server;
    private ServerLevel end;
    private ServerPlayer player;

    @Test
    void markedGiantUsurpsTheRespawnedDragon() {
        DaGouJiaoEntity dog = markedGiant();
        end.getDragonFight().tryRespawn();

        server.runTicks(INTO_DRAGON_STAGE);
        assertTrue(dog.isDragonUsurpRitualSpinning());
        // Above y 1, so the ritual has lifted the dog off the ground it spawned on at y 0.
        assertTrue(dog.getY() > 1.0);
        List<EndCrystal> crystals = end.getEntitiesOfClass(EndCrystal.class, END_ISLAND);
        assertEquals(10, crystals.size());
        Vec3 dogCenter = dog.getBoundingBox().getCenter();
        // Each crystal's beam target, taken at its block center, lies within 3 blocks of the dog's
        // center, so the beams have been turned to the lifted dog.
        crystals.forEach(crystal -> assertTrue(Vec3.atCenterOf(crystal.getBeamTarget()).distanceTo(dogCenter) < 3.0));

        server.runTicks(PAST_EXECUTION);
        assertTrue(dog.isEndWardenForm());
        assertFalse(dog.isDragonUsurpMarked());
        assertFalse(dog.isDragonUsurpRitualSpinning());
        // The dragon is looked up by the UUID the dragon fight keeps for the respawned dragon.
        EnderDragon dragon = (EnderDragon) end.getEntity(end.getDragonFight().getDragonUUID());
        assertTrue(dragon.isDeadOrDying());
        // The dragon's last attacker is the player, so the kill is credited to the player and not
        // to the dog.
        assertSame(player, dragon.getLastHurtByMob());
        assertTrue(player.getAdvancements().isDone(server.getAdvancements().get(DaGouJiaoAdvancements.DRAGON_USURP_REINCARNATION)));
    }

    @Test
    void losingTheDogMidRitualRestoresTheCrystalsAndSparesTheDragon() {
        DaGouJiaoEntity dog = markedGiant();
        end.getDragonFight().tryRespawn();
        server.runTicks(INTO_DRAGON_STAGE);

        // Killed after the crystals have turned toward it, so the ritual's undo must retarget
        // them.
        dog.kill(end);
        server.runTicks(PAST_EXECUTION);

        List<EndCrystal> crystals = end.getEntitiesOfClass(EndCrystal.class, END_ISLAND);
        assertEquals(10, crystals.size());
        // The host set each new pillar crystal's beam on the exit portal.
        crystals.forEach(crystal -> assertEquals(new BlockPos(0, 64, 0), crystal.getBeamTarget()));
        Entity dragon = end.getEntity(end.getDragonFight().getDragonUUID());
        assertTrue(dragon.isAlive());
        assertFalse(player.getAdvancements().isDone(server.getAdvancements().get(DaGouJiaoAdvancements.DRAGON_USURP_REINCARNATION)));
    }

    /**
     * A dog in the End tamed, fed to full growth and marked with a dragon egg by the player.
     */
    private DaGouJiaoEntity markedGiant() {
        server = TestHost.start();
        end = server.getLevel(Level.END);
        player = TestHost.player(server, end, new Vec3(6.5, 0.0, 10.5));
        DaGouJiaoEntity dog = TestHost.dog(end, new Vec3(10.5, 0.0, 10.5));
        // Taming by chicken is random, so up to 60 tries are made before the growth loop starts
        // counting.
        for (int attempt = 0; attempt < 60 && !dog.isTame(); attempt++) {
            feed(dog, Items.CHICKEN);
        }
        // Twelve more chickens bring the dog to full growth before the dragon egg marks it.
        for (int chicken = 0; chicken < 12; chicken++) {
            feed(dog, Items.CHICKEN);
        }
        feed(dog, Items.DRAGON_EGG);
        assertTrue(dog.isDragonUsurpMarked());
        return dog;
    }

    /**
     * Replaces the main hand with a single item each call, so a refused feed leaves nothing behind
     * for the next call.
     */
    private void feed(DaGouJiaoEntity dog, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.interactOn(dog, InteractionHand.MAIN_HAND);
    }
}
