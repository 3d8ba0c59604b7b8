/*
 * Declares an empty payload whose toggle_dragon_flight type id is the whole signal. Because it
 * holds no state, each receipt is the same event.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleDragonFlightPayload() implements CustomPacketPayload {
    public static final ToggleDragonFlightPayload INSTANCE = new ToggleDragonFlightPayload();
    public static final Type<ToggleDragonFlightPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "toggle_dragon_flight"));
    /**
     * The codec writes zero bytes and decodes to INSTANCE, so the packet body after the type id is
     * empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleDragonFlightPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
