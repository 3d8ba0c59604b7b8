/*
 * Receives server-sent payloads on the client and hands their data to client-side visual state.
 * Most handlers copy payload fields unchanged into a static render manager, which then owns the
 * ring, rift, beam or charge. The persistent-beam and human-cannon handlers use a boolean `active`
 * field to choose between adding or updating an entry and removing it by id. The human-cannon
 * flying state stored here is what DaGouJiaoHumanCannonFov reads to widen the FOV. The clear
 * handler and the ender-blink handler ignore their payload's fields.
 */
package com.dordevan.dagoujiao.client.network;

import com.dordevan.dagoujiao.client.player.DaGouJiaoHumanCannonClientState;
import com.dordevan.dagoujiao.client.renderer.CustomBeamChargeRenderManager;
import com.dordevan.dagoujiao.client.renderer.CustomBeamRenderManager;
import com.dordevan.dagoujiao.client.renderer.CustomModelRingRenderManager;
import com.dordevan.dagoujiao.client.renderer.EnderRiftRenderManager;
import com.dordevan.dagoujiao.network.CustomBeamChargePayload;
import com.dordevan.dagoujiao.network.CustomBeamClearPayload;
import com.dordevan.dagoujiao.network.CustomBeamPayload;
import com.dordevan.dagoujiao.network.CustomModelRingPayload;
import com.dordevan.dagoujiao.network.EnderBlinkActivationPayload;
import com.dordevan.dagoujiao.network.EnderRiftPayload;
import com.dordevan.dagoujiao.network.HumanCannonVisualPayload;
import com.dordevan.dagoujiao.network.PersistentBeamPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ClientPayloadHandlers {

    /**
     * Fields are passed by position, so their order must follow addRing's parameter list; the same
     * holds for every forwarding handler here.
     */
    public static void handleCustomModelRing(CustomModelRingPayload payload) {
        CustomModelRingRenderManager.addRing(
                payload.center(),
                payload.forward(),
                payload.lifetimeTicks(),
                payload.startScale(),
                payload.endScale(),
                payload.texturePath()
        );
    }

    public static void handleEnderRift(EnderRiftPayload payload) {
        EnderRiftRenderManager.addRift(
                payload.center(),
                payload.forward(),
                payload.holdTicks(),
                payload.startWidth(),
                payload.endWidth(),
                payload.startHeight(),
                payload.endHeight(),
                payload.texturePath()
        );
    }

    public static void handleCustomBeam(CustomBeamPayload payload) {
        CustomBeamRenderManager.addBeam(
                payload.origin(),
                payload.direction(),
                payload.length(),
                payload.innerRadius(),
                payload.outerRadius(),
                payload.lifetimeTicks()
        );
    }

    /**
     * An active payload inserts or replaces the beam stored under beamId. An inactive one removes
     * that id and ignores every other field.
     */
    public static void handlePersistentBeam(PersistentBeamPayload payload) {
        if (payload.active()) {
            CustomBeamRenderManager.upsertPersistentBeam(
                    payload.beamId(),
                    payload.origin(),
                    payload.direction(),
                    payload.length(),
                    payload.innerRadius(),
                    payload.outerRadius(),
                    payload.lifetimeTicks(),
                    payload.steady()
            );
        } else {
            CustomBeamRenderManager.removePersistentBeam(payload.beamId());
        }
    }

    /**
     * Passes both the charge duration and a separate beamLifetimeTicks value, along with the beam
     * geometry.
     */
    public static void handleCustomBeamCharge(CustomBeamChargePayload payload) {
        CustomBeamChargeRenderManager.addCharge(
                payload.origin(),
                payload.direction(),
                payload.beamLength(),
                payload.innerRadius(),
                payload.outerRadius(),
                payload.chargeTicks(),
                payload.beamLifetimeTicks()
        );
    }

    /**
     * The payload's contents are unused; both the charge manager and the beam manager are emptied,
     * charges first.
     */
    public static void handleCustomBeamClear(CustomBeamClearPayload payload) {
        CustomBeamChargeRenderManager.clearAll();
        CustomBeamRenderManager.clearAll();
    }

    /**
     * Active starts flying state for playerId with durationTicks; inactive clears it for that id.
     * DaGouJiaoHumanCannonFov reads this state to apply its full bonus.
     */
    public static void handleHumanCannonVisual(HumanCannonVisualPayload payload) {
        if (payload.active()) {
            DaGouJiaoHumanCannonClientState.setFlying(payload.playerId(), payload.durationTicks());
        } else {
            DaGouJiaoHumanCannonClientState.clearFlying(payload.playerId());
        }
    }

    /**
     * Plays the game renderer's item-activation pop-up with an ender pearl. The gameRenderer null
     * check skips the effect when no renderer exists.
     */
    public static void handleEnderBlinkActivation(EnderBlinkActivationPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameRenderer != null) {
            minecraft.gameRenderer.displayItemActivation(new ItemStack(Items.ENDER_PEARL));
        }
    }
}
