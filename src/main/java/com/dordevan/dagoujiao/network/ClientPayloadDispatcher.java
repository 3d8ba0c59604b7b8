/*
 * Lets common networking code call client-side payload handlers by method name through reflection,
 * so the client handler class is only loaded on the physical client.
 */
package com.dordevan.dagoujiao.network;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Keeps shared networking registration off any concrete client-only classes.
 */
public final class ClientPayloadDispatcher {
    private ClientPayloadDispatcher() {
    }

    /**
     * On a dedicated server this returns without doing anything. On the client it calls the public
     * static method methodName that takes exactly payloadClass. Any lookup or invocation failure,
     * including an exception thrown by the handler itself, is rethrown as an
     * IllegalStateException.
     */
    public static <T> void dispatch(String methodName, Class<T> payloadClass, T payload) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        try {
            Class<?> handlers = Class.forName("com.dordevan.dagoujiao.client.network.ClientPayloadHandlers");
            handlers.getMethod(methodName, payloadClass).invoke(null, payload);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to dispatch client payload " + methodName, exception);
        }
    }
}
