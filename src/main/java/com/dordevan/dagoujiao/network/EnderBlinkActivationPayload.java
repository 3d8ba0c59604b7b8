/*
 * Message with no fields that signals an ender blink activation. One shared INSTANCE stands for
 * every occurrence.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EnderBlinkActivationPayload() implements CustomPacketPayload {
    public static final EnderBlinkActivationPayload INSTANCE = new EnderBlinkActivationPayload();
    public static final Type<EnderBlinkActivationPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "ender_blink_activation"));

    /**
     * The unit codec encodes to zero bytes, and decoding always gives back INSTANCE. The type id
     * is therefore the only information the message carries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnderBlinkActivationPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
