/*
 * Checks how the rider is drawn. While simply riding, the player stands. While the charging cannon
 * holds it in the mouth, the player lies flat: swimming pose, no pitch, full swim amount and not a
 * passenger. After the charge ends and the player flies, it stays flat and faces +X. A listener on
 * RenderPlayerEvent.Post collects every drawn state, and drawPlayer ticks, renders the level and
 * returns the latest one.
 */
package com.dordevan.dagoujiao.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.cannon.DaGouJiaoHumanCannon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.PlayerRenderState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DaGouJiaoPlayerRenderEventsTest {
    @Test
    void aPlayerInTheDogsMouthOrFlyingAsACannonballIsDrawnLyingFlat() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(0.5, 0.0, 0.5));
        dog.tame(player);
        dog.setWardenForm(true);
        player.startRiding(dog);
        // Facing +X, so the flat player turns away from its default facing along +Z.
        player.setYRot(-90.0F);
        // The dog gets the same yaw, so mount and rider agree on the facing.
        dog.setYRot(-90.0F);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(player);
        List<PlayerRenderState> drawn = new ArrayList<>();
        // The listener stays on the global bus and keeps collecting across frames; only the last
        // state is used.
        NeoForge.EVENT_BUS.addListener((RenderPlayerEvent.Post event) -> drawn.add(event.getRenderState()));

        PlayerRenderState riding = drawPlayer(minecraft, drawn);
        // Before any key press, riding alone keeps the standing pose.
        assertEquals(Pose.STANDING, riding.pose);

        // G on the warden dog: the charging cannon holds its rider in the mouth.
        minecraft.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_G, 0, GLFW.GLFW_PRESS, 0);
        // Only the press is sent; the next frame already shows the rider held.
        PlayerRenderState inMouth = drawPlayer(minecraft, drawn);
        assertFlat(inMouth);
        // In the mouth the body keeps the -90 yaw exactly.
        assertEquals(-90.0F, inMouth.bodyRot);

        // At most 100 server ticks; the loop stops as soon as the charge ends, and the assert
        // after it fails if 100 ticks were not enough.
        for (int tick = 0; tick < 100 && DaGouJiaoHumanCannon.isCharging(dog); tick++) {
            server.runTicks(1);
        }
        assertFalse(DaGouJiaoHumanCannon.isCharging(dog));
        PlayerRenderState flying = drawPlayer(minecraft, drawn);
        assertFlat(flying);
        // In flight the player faces the way it moves, along +X.
        assertEquals(-90.0F, flying.bodyRot, 1.0E-3F);
    }

    private static PlayerRenderState drawPlayer(Minecraft minecraft, List<PlayerRenderState> drawn) {
        minecraft.tick();
        minecraft.gameRenderer.renderLevel(DeltaTracker.ZERO);
        // getLast throws if no player was drawn.
        return drawn.getLast();
    }

    /**
     * Flat means swimming pose, pitch 0, full swim amount and not drawn as a passenger.
     */
    private static void assertFlat(PlayerRenderState state) {
        assertEquals(Pose.SWIMMING, state.pose);
        assertEquals(0.0F, state.xRot);
        assertEquals(1.0F, state.swimAmount);
        assertFalse(state.isPassenger);
    }
}
