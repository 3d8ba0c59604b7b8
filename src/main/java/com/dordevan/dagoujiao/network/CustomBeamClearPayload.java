/*
 * Message with no fields that only signals a beam clear. A single shared INSTANCE stands for every
 * such message.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CustomBeamClearPayload() implements CustomPacketPayload {
    public static final CustomBeamClearPayload INSTANCE = new CustomBeamClearPayload();
    public static final Type<CustomBeamClearPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "custom_beam_clear"));

    /**
     * The unit codec writes no bytes. Decoding always hands back INSTANCE, so a receiver gets that
     * same object every time.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CustomBeamClearPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
