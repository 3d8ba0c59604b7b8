/*
 * Rides a tamed dog with only jump held and lets the server run. It then renders the HUD on a 427
 * by 240 screen and reads the last two rectangles drawn. After 40 ticks these are the background
 * plus a fill of half the bar; after 80 ticks the last rectangle is a white fill of the whole bar.
 * The bar runs from x = (427 - 182) / 2 = 122 to 122 + 182 = 304, and half of 182 is 91, so the
 * half fill ends at 213.
 */
package com.dordevan.dagoujiao.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoChargeHudTest {
    @Test
    void holdingJumpOnTheDogFillsTheChargeBarAndTurnsItWhiteWhenFull() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(1.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(0.5, 0.0, 0.5));
        // The dog is tamed by this player before the player mounts it.
        dog.tame(player);
        player.startRiding(dog);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(player);
        // Only the jump flag of the input is set, so the charge comes from jump alone.
        player.setLastClientInput(new Input(false, false, false, false, true, false, false));

        // 40 server ticks of held jump give half a charge, so a full charge takes 80.
        server.runTicks(40);
        // In the experience bar's row: background over the whole 182-pixel bar, then the charge
        // filled to half of it.
        assertEquals(List.of(new GuiGraphics.Fill(122, 211, 304, 216, 0xA0101820), new GuiGraphics.Fill(122, 211, 213, 216, 0xFF29DFEB)),
                chargeBar(minecraft));
        // This brings the total to 80 ticks, which fills the bar.
        server.runTicks(40);
        assertEquals(new GuiGraphics.Fill(122, 211, 304, 216, 0xFFFFFFFF), chargeBar(minecraft).getLast());
    }

    /**
     * The last two rectangles of a drawn overlay: the charge bar comes after the mount's hearts.
     */
    private static List<GuiGraphics.Fill> chargeBar(Minecraft minecraft) {
        // The client ticks before drawing, so it has taken in the server state first.
        minecraft.tick();
        GuiGraphics graphics = new GuiGraphics(427, 240);
        minecraft.gui.render(graphics, DeltaTracker.ZERO);
        // subList throws if fewer than two rectangles were drawn.
        return graphics.fills().subList(graphics.fills().size() - 2, graphics.fills().size());
    }
}
