package com.dordevan.dagoujiao.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.flight.DragonFlightMode;
import com.dordevan.dagoujiao.network.HumanCannonVisualPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class DaGouJiaoHumanCannonFovTest {
    @Test
    void fovWidensInCannonFlightWithSonicBoostAndWithDragonFlightSpeedAndEasesBack() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(1.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(0.5, 0.0, 0.5));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(player);

        // The server tells the client its player flies as a cannonball, then that it landed.
        PacketDistributor.sendToPlayer(player, new HumanCannonVisualPayload(player.getId(), true, 100));
        // 70 plus the cannon bonus of 40 gives 110.
        assertEquals(110.0F, fovAfterTick(minecraft));
        PacketDistributor.sendToPlayer(player, new HumanCannonVisualPayload(player.getId(), false, 0));
        // The bonus shrinks back linearly, 4 a tick, and is gone after 10 ticks.
        assertEquals(106.0F, fovAfterTick(minecraft));
        assertEquals(102.0F, fovAfterTick(minecraft));
        // The two checked ticks, these 7 and the next one make the 10 ticks: 40 - 10 * 4 = 0, back
        // to 70.
        for (int tick = 0; tick < 7; tick++) {
            minecraft.tick();
        }
        assertEquals(70.0F, fovAfterTick(minecraft));

        // Riding the end warden in dragon flight at half of the top speed adds half of 30.
        player.startRiding(dog);
        dog.setEndWardenForm(true);
        dog.setDragonFlightMode(DragonFlightMode.FLYING);
        dog.setDragonFlightSpeed(3.6F);
        // 70 + 30 * 0.5 = 85; 3.6 being half means the top speed is 7.2.
        assertEquals(85.0F, fovAfterTick(minecraft));
        // A sonic boost of the mount adds the full 40 over that.
        dog.setWardenSonicBoostTicks(40);
        // 110 is 70 + 40, so the result is not the speed bonus and the boost added together.
        assertEquals(110.0F, fovAfterTick(minecraft));
        dog.setWardenSonicBoostTicks(0);
        // Ending the boost eases down 4 a tick, as after landing, rather than dropping at once.
        assertEquals(106.0F, fovAfterTick(minecraft));
    }

    /**
     * Partial tick 1.0 reads the value at the end of the tick just run, not a blend with the tick
     * before.
     */
    private static float fovAfterTick(Minecraft minecraft) {
        minecraft.tick();
        return minecraft.gameRenderer.getFov(minecraft.gameRenderer.getMainCamera(), 1.0F, true);
    }
}
