/*
 * Declares an empty payload whose packet type id alone is the message. Its codec writes no bytes
 * and decodes to one shared instance.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StartChewCannonPayload() implements CustomPacketPayload {
    public static final StartChewCannonPayload INSTANCE = new StartChewCannonPayload();
    public static final Type<StartChewCannonPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "start_chew_cannon"));
    /**
     * StreamCodec.unit reads nothing and hands back INSTANCE. Since every instance of an empty
     * record is equal, sending a freshly built one encodes the same way.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartChewCannonPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
