/*
 * Sends each client-bound effect from the server and checks what the client draws or stores. frame
 * ticks the client once, clears the recorded batches, renders the level and returns that frame's
 * batches. batch keeps the vertices of one render type, and reach measures how far the beam
 * vertices go along x in world space past ORIGIN. In order, the test covers a charged beam,
 * clearing, a persistent beam, a ring, a rift, the cannon-flight flag and the ender blink item.
 */
package com.dordevan.dagoujiao.client.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.client.player.DaGouJiaoHumanCannonClientState;
import com.dordevan.dagoujiao.client.renderer.state.ModRenderTypes;
import com.dordevan.dagoujiao.effect.beam.CustomBeamEffect;
import com.dordevan.dagoujiao.effect.particle.CustomModelRingEffect;
import com.dordevan.dagoujiao.effect.portal.EnderRiftEffect;
import com.dordevan.dagoujiao.network.CustomBeamClearPayload;
import com.dordevan.dagoujiao.network.EnderBlinkActivationPayload;
import com.dordevan.dagoujiao.network.HumanCannonVisualPayload;
import com.dordevan.dagoujiao.network.PersistentBeamPayload;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.DrawnBatch;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ClientPayloadHandlersTest {
    /**
     * reach subtracts ORIGIN.x, so a beam reads as its length only when it starts at ORIGIN and
     * points along ALONG_X.
     */
    private static final Vec3 ORIGIN = new Vec3(0.5, 2.0, 3.0);
    private static final Vec3 ALONG_X = new Vec3(1.0, 0.0, 0.0);

    @Test
    void eachClientBoundPayloadReachesItsHandlerAndIsDrawn() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(player);

        // A beam charge draws its orb around the origin for 5 ticks, then the 20-block beam.
        CustomBeamEffect.spawnCharge(level, ORIGIN, ALONG_X, 20.0, 0.5F, 1.0F, 5, 40);
        List<Vertex> orb = beamVertices(frame(minecraft));
        // Any reach below 6 tells the orb apart from the 20-block beam.
        assertTrue(reach(orb) < 6.0, "orb reaches " + reach(orb));
        for (int tick = 0; tick < 4; tick++) {
            minecraft.tick();
        }
        assertEquals(20.0, reach(beamVertices(frame(minecraft))), 0.1);
        // The clear payload has to remove the charged beam.
        PacketDistributor.sendToPlayer(player, CustomBeamClearPayload.INSTANCE);
        assertNoBeam(frame(minecraft));
        // A persistent beam 12 blocks long is drawn on the next frame and is then also removed by
        // a clear.
        PacketDistributor.sendToPlayer(player, new PersistentBeamPayload(UUID.randomUUID(), ORIGIN, ALONG_X, 12.0, 0.3F, 0.6F, 40, true, true));
        assertEquals(12.0, reach(beamVertices(frame(minecraft))), 0.1);
        PacketDistributor.sendToPlayer(player, CustomBeamClearPayload.INSTANCE);
        assertNoBeam(frame(minecraft));

        // A ring is the ring model, 16 boxes of 24 vertices, in its texture.
        CustomModelRingEffect.spawn(level, ORIGIN, ALONG_X, 10, 1.0F, 4.0F);
        // 16 boxes times 24 vertices is 384 vertices in the translucent ring texture.
        assertEquals(16 * 24, batch(frame(minecraft), RenderType.entityTranslucent(texture("ring"))).size());
        // A rift is its crack quad over the dark inside that the mask image shapes.
        EnderRiftEffect.spawn(level, ORIGIN, ALONG_X, 10, 1.0F, 2.0F, 1.0F, 2.0F);
        List<DrawnBatch> rift = frame(minecraft);
        // 4 vertices are a single quad for the crack.
        assertEquals(4, batch(rift, RenderType.entityTranslucent(texture("portal/crack"))).size());
        // The dark inside is drawn with the lightning render type; only its presence is checked.
        assertFalse(batch(rift, RenderType.lightning()).isEmpty());

        // Cannon flight for 3 ticks: set after the first tick, gone after two more.
        PacketDistributor.sendToPlayer(player, new HumanCannonVisualPayload(player.getId(), true, 3));
        minecraft.tick();
        assertTrue(DaGouJiaoHumanCannonClientState.isFlying(minecraft.player));
        minecraft.tick();
        minecraft.tick();
        assertFalse(DaGouJiaoHumanCannonClientState.isFlying(minecraft.player));

        // Before the payload there is no activation item; after one tick it has to be an ender
        // pearl.
        assertNull(minecraft.gameRenderer.getItemActivationItem());
        PacketDistributor.sendToPlayer(player, EnderBlinkActivationPayload.INSTANCE);
        minecraft.tick();
        assertTrue(minecraft.gameRenderer.getItemActivationItem().is(Items.ENDER_PEARL));
    }

    private static List<DrawnBatch> frame(Minecraft minecraft) {
        minecraft.tick();
        // Clearing before rendering leaves only this frame's batches.
        minecraft.renderBuffers().bufferSource().clearDrawnBatches();
        minecraft.gameRenderer.renderLevel(DeltaTracker.ZERO);
        return minecraft.renderBuffers().bufferSource().drawnBatches();
    }

    private static ResourceLocation texture(String folder) {
        return ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/" + folder + "/texture.png");
    }

    private static List<Vertex> batch(List<DrawnBatch> frame, RenderType renderType) {
        // Render types are compared by identity, so this matches only when the factory returns the
        // same instance that drew the frame.
        return frame.stream().filter(batch -> batch.renderType() == renderType).flatMap(batch -> batch.vertices().stream()).toList();
    }

    private static List<Vertex> beamVertices(List<DrawnBatch> frame) {
        List<Vertex> vertices = batch(frame, ModRenderTypes.dragonBeam());
        // A frame with no beam fails here instead of in reach.
        assertFalse(vertices.isEmpty());
        return vertices;
    }

    private static void assertNoBeam(List<DrawnBatch> frame) {
        assertTrue(batch(frame, ModRenderTypes.dragonBeam()).isEmpty());
    }

    /**
     * How far past the origin, along x, the drawn vertices go; they are drawn relative to the
     * camera at the player's eyes.
     */
    private static double reach(List<Vertex> vertices) {
        // Vertices are camera-relative, so adding the camera x gives world x. For example, a
        // vertex at 20.0 with the camera at 0.5 is at world x 20.5, and minus ORIGIN.x 0.5 that is
        // a reach of 20.
        double cameraX = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().x;
        return vertices.stream().mapToDouble(vertex -> vertex.x + cameraX - ORIGIN.x).max().orElseThrow();
    }
}
