/*
 * Declares a stateless payload whose start_wither_death_array type id is the only information it
 * carries. Encoding and decoding move no data.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StartWitherDeathArrayPayload() implements CustomPacketPayload {
    public static final StartWitherDeathArrayPayload INSTANCE = new StartWitherDeathArrayPayload();
    public static final Type<StartWitherDeathArrayPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "start_wither_death_array"));
    /**
     * StreamCodec.unit skips the buffer entirely. Any two instances of this empty record compare
     * equal, so INSTANCE stands in for all of them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartWitherDeathArrayPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
