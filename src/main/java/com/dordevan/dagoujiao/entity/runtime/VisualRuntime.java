/*
 * Registers six server-to-client visual payloads (beam charge, beam clear, beam, persistent beam,
 * model ring and ender rift) and forwards each one that arrives to ClientPayloadDispatcher. Each
 * handler passes the dispatcher a handler name string, the payload class and the payload itself,
 * and ignores the network context. Each registration, handler method and dispatch name must stay
 * matched, because the string and class are all the dispatcher receives to choose what runs.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.network.ClientPayloadDispatcher;
import com.dordevan.dagoujiao.network.CustomBeamChargePayload;
import com.dordevan.dagoujiao.network.CustomBeamClearPayload;
import com.dordevan.dagoujiao.network.CustomBeamPayload;
import com.dordevan.dagoujiao.network.CustomModelRingPayload;
import com.dordevan.dagoujiao.network.EnderRiftPayload;
import com.dordevan.dagoujiao.network.PersistentBeamPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class VisualRuntime {
    private VisualRuntime() {
    }

    /**
     * Called with the registrar during payload registration. playToClient means these types only
     * travel from server to client, so every handler below runs on the receiving client.
     */
    static void registerPayloads(PayloadRegistrar registrar) {
        registrar.playToClient(CustomBeamChargePayload.TYPE, CustomBeamChargePayload.STREAM_CODEC, VisualRuntime::handleCustomBeamCharge);
        registrar.playToClient(CustomBeamClearPayload.TYPE, CustomBeamClearPayload.STREAM_CODEC, VisualRuntime::handleCustomBeamClear);
        registrar.playToClient(CustomBeamPayload.TYPE, CustomBeamPayload.STREAM_CODEC, VisualRuntime::handleCustomBeam);
        registrar.playToClient(PersistentBeamPayload.TYPE, PersistentBeamPayload.STREAM_CODEC, VisualRuntime::handlePersistentBeam);
        registrar.playToClient(CustomModelRingPayload.TYPE, CustomModelRingPayload.STREAM_CODEC, VisualRuntime::handleCustomModelRing);
        registrar.playToClient(EnderRiftPayload.TYPE, EnderRiftPayload.STREAM_CODEC, VisualRuntime::handleEnderRift);
    }

    /**
     * The context argument exists only to fit the handler signature. Renaming or retyping a
     * payload means updating both the name string and the class literal passed to the dispatcher.
     */
    private static void handleCustomModelRing(CustomModelRingPayload payload, IPayloadContext context) {
        ClientPayloadDispatcher.dispatch("handleCustomModelRing", CustomModelRingPayload.class, payload);
    }

    private static void handleEnderRift(EnderRiftPayload payload, IPayloadContext context) {
        ClientPayloadDispatcher.dispatch("handleEnderRift", EnderRiftPayload.class, payload);
    }

    private static void handleCustomBeam(CustomBeamPayload payload, IPayloadContext context) {
        ClientPayloadDispatcher.dispatch("handleCustomBeam", CustomBeamPayload.class, payload);
    }

    private static void handlePersistentBeam(PersistentBeamPayload payload, IPayloadContext context) {
        ClientPayloadDispatcher.dispatch("handlePersistentBeam", PersistentBeamPayload.class, payload);
    }

    private static void handleCustomBeamCharge(CustomBeamChargePayload payload, IPayloadContext context) {
        ClientPayloadDispatcher.dispatch("handleCustomBeamCharge", CustomBeamChargePayload.class, payload);
    }

    private static void handleCustomBeamClear(CustomBeamClearPayload payload, IPayloadContext context) {
        ClientPayloadDispatcher.dispatch("handleCustomBeamClear", CustomBeamClearPayload.class, payload);
    }
}
