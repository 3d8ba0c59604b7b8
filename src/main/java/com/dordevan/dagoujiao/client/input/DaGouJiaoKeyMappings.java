/*
 * Registers six key mappings in one shared category, with default keys G, H, V, C, X and Z. On key
 * input it sends one packet to the server for each queued press of each mapping. Each packet is a
 * payload singleton carrying no fields, so the client only signals the press. Both static methods
 * must be hooked to their events: `register` to key-mapping registration and `onKeyInput` to key
 * input. Without registration the mappings never appear in the controls screen or collect clicks.
 * All six mappings are built once as static constants and shared by both methods.
 */
package com.dordevan.dagoujiao.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.dordevan.dagoujiao.network.DragonBlinkPayload;
import com.dordevan.dagoujiao.network.StartChewCannonPayload;
import com.dordevan.dagoujiao.network.StartDragonBeamPayload;
import com.dordevan.dagoujiao.network.StartHumanCannonPayload;
import com.dordevan.dagoujiao.network.StartWitherDeathArrayPayload;
import com.dordevan.dagoujiao.network.ToggleDragonFlightPayload;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

public class DaGouJiaoKeyMappings {
    /**
     * Translation key for the controls-screen group that holds all six mappings.
     */
    private static final String CATEGORY = "key.categories.dagoujiao";

    private static final KeyMapping HUMAN_CANNON_KEY =
            new KeyMapping("key.dagoujiao.human_cannon", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);

    private static final KeyMapping DRAGON_BEAM_KEY =
            new KeyMapping("key.dagoujiao.dragon_beam", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);

    private static final KeyMapping CHEW_CANNON_KEY =
            new KeyMapping("key.dagoujiao.chew_cannon", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);

    private static final KeyMapping DRAGON_FLIGHT_KEY =
            new KeyMapping("key.dagoujiao.dragon_flight", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);

    private static final KeyMapping DRAGON_BLINK_KEY =
            new KeyMapping("key.dagoujiao.dragon_blink", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);

    private static final KeyMapping WITHER_DEATH_ARRAY_KEY =
            new KeyMapping("key.dagoujiao.wither_death_array", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);

    /**
     * The mappings must be registered here before they can be rebound in the controls screen or
     * track presses.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(HUMAN_CANNON_KEY);
        event.register(DRAGON_BEAM_KEY);
        event.register(CHEW_CANNON_KEY);
        event.register(DRAGON_FLIGHT_KEY);
        event.register(DRAGON_BLINK_KEY);
        event.register(WITHER_DEATH_ARRAY_KEY);
    }

    public static void onKeyInput(InputEvent.Key event) {
        // Only press actions pass; release and repeat events return early, so holding a key does
        // not resend a payload.
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        // consumeClick returns true and uses up one queued click while any remain, so each loop
        // sends one payload per press. Two queued presses send two payloads. Every mapping is
        // drained on any press event, not only the event for its own key.
        while (HUMAN_CANNON_KEY.consumeClick()) {
            ClientPacketDistributor.sendToServer(StartHumanCannonPayload.INSTANCE);
        }
        while (DRAGON_BEAM_KEY.consumeClick()) {
            ClientPacketDistributor.sendToServer(StartDragonBeamPayload.INSTANCE);
        }
        while (CHEW_CANNON_KEY.consumeClick()) {
            ClientPacketDistributor.sendToServer(StartChewCannonPayload.INSTANCE);
        }
        while (DRAGON_FLIGHT_KEY.consumeClick()) {
            ClientPacketDistributor.sendToServer(ToggleDragonFlightPayload.INSTANCE);
        }
        while (DRAGON_BLINK_KEY.consumeClick()) {
            ClientPacketDistributor.sendToServer(DragonBlinkPayload.INSTANCE);
        }
        while (WITHER_DEATH_ARRAY_KEY.consumeClick()) {
            ClientPacketDistributor.sendToServer(StartWitherDeathArrayPayload.INSTANCE);
        }
    }
}
