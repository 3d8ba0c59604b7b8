package com.dordevan.dagoujiao.client.hud;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 大狗叫声波蓄力条。
 *
 * <p>While the local player rides a DaGouJiao that is charging its sonic boom, a bar above the
 * hotbar fills with the charge; with no charge nothing is drawn.</p>
 */
public class DaGouJiaoChargeHud {
    /**
     * Same 182 pixel width as the hotbar, so the centred bar lines up with it.
     */
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;
    /**
     * Bottom of the bar in pixels above the bottom of the screen: the experience bar's row, where
     * the game draws a mount's jump bar.
     */
    private static final int BAR_BOTTOM_OFFSET = 24;
    /**
     * Colours are ARGB. The background's alpha byte lets the world show through, while both fills
     * are opaque.
     */
    private static final int BACKGROUND_COLOR = 0xA0101820;
    private static final int CHARGE_COLOR = 0xFF29DFEB;
    private static final int FULL_CHARGE_COLOR = 0xFFFFFFFF;

    private DaGouJiaoChargeHud() {
    }

    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof DaGouJiaoEntity dagoujiao)) {
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Clamped so the fill never runs past the bar's right end and never goes negative.
        float progress = Mth.clamp(dagoujiao.getSonicChargeProgress(partialTick), 0.0F, 1.0F);
        if (progress <= 0.0F) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        // Centred on screen. For example, a 480 wide GUI puts the left edge at 240 - 91 = 149.
        int left = guiGraphics.guiWidth() / 2 - BAR_WIDTH / 2;
        int bottom = guiGraphics.guiHeight() - BAR_BOTTOM_OFFSET;
        int top = bottom - BAR_HEIGHT;
        // Background spans the whole bar; the fill grows from the left, e.g. half charge fills 91
        // of the 182 pixels. A full charge turns the fill white to show the boom is ready.
        guiGraphics.fill(left, top, left + BAR_WIDTH, bottom, BACKGROUND_COLOR);
        int filled = Mth.floor(BAR_WIDTH * progress);
        // Below 1/182 charge the floor is 0, so the empty fill is skipped.
        if (filled > 0) {
            guiGraphics.fill(left, top, left + filled, bottom, progress >= 1.0F ? FULL_CHARGE_COLOR : CHARGE_COLOR);
        }
    }
}
