/*
 * Declares a payload with no components that signals start_human_cannon purely through its type
 * id. Its codec adds no bytes to the packet.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StartHumanCannonPayload() implements CustomPacketPayload {
    public static final StartHumanCannonPayload INSTANCE = new StartHumanCannonPayload();
    public static final Type<StartHumanCannonPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "start_human_cannon"));
    /**
     * A unit codec fits because the record has no state, and INSTANCE is what every decode
     * produces.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartHumanCannonPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
