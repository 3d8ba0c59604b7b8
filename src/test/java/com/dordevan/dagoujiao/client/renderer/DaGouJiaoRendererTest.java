package com.dordevan.dagoujiao.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;
import com.dordevan.dagoujiao.registry.ModEntities;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.DrawnBatch;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DaGouJiaoRendererTest {
    @Test
    void theDogIsDrawnWithItsFormsModelAndItsStatesTexture() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        // The player stands 6.5 blocks from the dog along z.
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, -6.0));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(0.5, 3.0, 0.5));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(player);

        // Each model is drawn box by box, 24 vertices a box: the normal one has 10 boxes.
        List<Vertex> normal = model(frame(minecraft), "dagoujiao");
        // 10 * 24 = 240.
        assertEquals(10 * 24, normal.size());
        // A full sonic charge stretches the body up by 85% and thins it to 1 - 0.85 * 0.35.
        dog.setSonicChargeTicks(80);
        List<Vertex> charged = model(frame(minecraft), "dagoujiao");
        assertEquals(1.85F * extent(normal, 1), extent(charged, 1), 1.0E-3F);
        assertEquals(0.7025F * extent(normal, 0), extent(charged, 0), 1.0E-3F);
        dog.setSonicChargeTicks(0);
        // Cocoa rage looks angry and flashes white: at 15 of its 100 ticks the flash is on at half.
        dog.setDaGouJiaoStateType(DaGouJiaoStateType.COCOA_RAGE);
        dog.setCocoaRageTicks(15);
        assertEquals(OverlayTexture.pack(7, OverlayTexture.WHITE_OVERLAY_V), model(frame(minecraft), "angrydagoujiao").getFirst().overlay);
        dog.setDaGouJiaoStateType(DaGouJiaoStateType.NORMAL);
        dog.setBreezeWindTicks(100);
        // The wind is 3 boxes, 72 vertices.
        assertEquals(3 * 24, wind(frame(minecraft)).size());
        dog.setBreezeWindTicks(0);

        // The warden model is wider: its ears span 16 pixels where the normal body spans 8.
        dog.setWardenForm(true);
        // 16 / 8 = 2.
        assertEquals(2.0F * extent(normal, 0), extent(model(frame(minecraft), "dagoujiaowarden"), 0), 1.0E-3F);
        // The end warden's wings beat while it flies (C on its back): their span changes tick by tick.
        dog.setEndWardenForm(true);
        dog.tame(player);
        player.startRiding(dog);
        // Pressed only, never released, for the whole flight below.
        minecraft.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_C, 0, GLFW.GLFW_PRESS, 0);
        float narrowest = Float.MAX_VALUE;
        float widest = 0.0F;
        for (int tick = 0; tick < 10; tick++) {
            server.runTicks(1);
            List<Vertex> endWarden = model(frame(minecraft), "dagoujiaoenderdragon");
            // The box count stays 12 in every wing pose.
            assertEquals(12 * 24, endWarden.size());
            narrowest = Math.min(narrowest, extent(endWarden, 0));
            widest = Math.max(widest, extent(endWarden, 0));
        }
        // Over 10 ticks the span must vary by more than 0.5.
        assertTrue(widest - narrowest > 0.5F, "wing span changed by " + (widest - narrowest));

        // The wither dog has its own model, always wrapped in wind.
        dog.discard();
        TestHost.spawn(ModEntities.WITHER_DAGOUJIAO.get(), level, new Vec3(0.5, 0.0, 0.5));
        List<DrawnBatch> wither = frame(minecraft);
        assertEquals(9 * 24, model(wither, "dagoujiaowither").size());
        // The wither dog is drawn with wind although no wind ticks were set on it.
        assertEquals(3 * 24, wind(wither).size());
    }

    private static List<DrawnBatch> frame(Minecraft minecraft) {
        minecraft.tick();
        minecraft.renderBuffers().bufferSource().clearDrawnBatches();
        minecraft.gameRenderer.renderLevel(DeltaTracker.ZERO);
        return minecraft.renderBuffers().bufferSource().drawnBatches();
    }

    /**
     * The vertices drawn with the dog texture of the given folder.
     */
    private static List<Vertex> model(List<DrawnBatch> frame, String textureFolder) {
        // The dog's forms are drawn cutout without culling; the type is looked up the same way and
        // matched with ==.
        RenderType renderType = RenderType.entityCutoutNoCull(
                ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/" + textureFolder + "/texture.png"));
        // Only the first batch with this type is used; none found throws.
        return frame.stream().filter(batch -> batch.renderType() == renderType).findFirst().orElseThrow().vertices();
    }

    private static List<Vertex> wind(List<DrawnBatch> frame) {
        // The wind is found by name, since its render type is not built here.
        return frame.stream().filter(batch -> batch.renderType().toString().contains("breeze_wind")).findFirst().orElseThrow().vertices();
    }

    /**
     * The size of what the vertices span along x (0) or y (1).
     */
    private static float extent(List<Vertex> vertices, int axis) {
        // An empty list throws.
        double min = vertices.stream().mapToDouble(vertex -> axis == 0 ? vertex.x : vertex.y).min().orElseThrow();
        double max = vertices.stream().mapToDouble(vertex -> axis == 0 ? vertex.x : vertex.y).max().orElseThrow();
        return (float) (max - min);
    }
}
