/*
 * Renders the in-game GUI for a player riding a 120-health wither dog and checks that the vehicle
 * health display draws 60 hearts, one per 2 health, rather than thirty.
 */
package com.dordevan.dagoujiao.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.registry.ModEntities;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GuiVehicleHealthMixinTest {
    @Test
    void aRidden120HealthDogShowsSixtyHeartsNotThirty() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(1.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.spawn(ModEntities.WITHER_DAGOUJIAO.get(), level, new Vec3(0.5, 0.0, 0.5));
        player.startRiding(dog);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(player);
        minecraft.tick();

        // The 427 by 240 graphics records its fills, and the check counts one fill per heart, so
        // the total must be 120 / 2 = 60.
        GuiGraphics graphics = new GuiGraphics(427, 240);
        minecraft.gui.render(graphics, DeltaTracker.ONE);

        // The ridden entity is read back through the client's player; if there is no such vehicle,
        // 0 comes back and the check fails.
        assertEquals(120.0F, minecraft.player.getVehicle() instanceof DaGouJiaoEntity ridden ? ridden.getMaxHealth() : 0.0F);
        assertEquals(60, graphics.fills().size());
    }
}
