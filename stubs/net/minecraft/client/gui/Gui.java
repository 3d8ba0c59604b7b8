// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.MixinApplier;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The in-game overlay: here only the hearts of the mount being ridden, with the overlay events
 * posted around it.
 */
public class Gui {
    private static final int HEART_SIZE = 9;
    private static final int HEARTS_PER_ROW = 10;
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, deltaTracker)).isCanceled()) {
            return;
        }
        this.renderVehicleHealth(guiGraphics);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
    }

    /**
     * One square per heart of the mount's maximum health, ten to a row above the hotbar's right
     * half; full hearts are bright red, the rest dark.
     */
    private void renderVehicleHealth(GuiGraphics guiGraphics) {
        LivingEntity vehicle = this.getPlayerVehicleWithHealth();
        int hearts = this.getVehicleMaxHearts(vehicle);
        if (hearts == 0) {
            return;
        }
        int health = (int) Math.ceil(vehicle.getHealth());
        int right = guiGraphics.guiWidth() / 2 + 91;
        int bottom = guiGraphics.guiHeight() - 39;
        for (int heart = 0; heart < hearts; heart++) {
            int x = right - (heart % HEARTS_PER_ROW + 1) * (HEART_SIZE - 1);
            int y = bottom - (heart / HEARTS_PER_ROW) * (HEART_SIZE + 1);
            // Odd health gives a half heart (health 5 fills hearts 0 to 2), drawn bright here; the
            // game draws a half-heart sprite for it.
            int color = heart * 2 + 1 <= health ? 0xFFFF1313 : 0xFF3A0000;
            guiGraphics.fill(x, y, x + HEART_SIZE, y + HEART_SIZE, color);
        }
    }

    private LivingEntity getPlayerVehicleWithHealth() {
        Player player = this.minecraft.player;
        return player != null && player.getVehicle() instanceof LivingEntity vehicle ? vehicle : null;
    }

    private int getVehicleMaxHearts(LivingEntity vehicle) {
        if (vehicle == null) {
            return 0;
        }
        float maxHealth = vehicle.getMaxHealth();
        int hearts = (int) (maxHealth + 0.5F) / 2;
        // The host caps a mount's hearts at 30.
        if (hearts > this.constant(30)) {
            hearts = this.constant(30);
        }
        return hearts;
    }

    /**
     * An int constant written in getVehicleMaxHearts, as the mixins applied to this class modify
     * it (where the game's class would carry the change in its bytecode).
     */
    private int constant(int value) {
        return MixinApplier.modifyConstant(this, "getVehicleMaxHearts", value);
    }
}
