/*
 * Sets up the mod's network channel and leaves registering every payload type and its handler to
 * DaGouJiaoRuntime.
 */
package com.dordevan.dagoujiao.network;

import com.dordevan.dagoujiao.entity.runtime.DaGouJiaoRuntime;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        // "1" is the network protocol version. NeoForge compares it between client and server, so
        // changing it makes sides running different values incompatible.
        PayloadRegistrar registrar = event.registrar("1");
        DaGouJiaoRuntime.registerPayloads(registrar);
    }
}
