/*
 * Message with no fields that signals a dragon blink. Every use shares the single INSTANCE.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DragonBlinkPayload() implements CustomPacketPayload {
    public static final DragonBlinkPayload INSTANCE = new DragonBlinkPayload();
    public static final Type<DragonBlinkPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "dragon_blink"));

    /**
     * The unit codec puts no bytes on the wire. Every decode returns the shared INSTANCE, so the
     * message carries nothing except its type.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DragonBlinkPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
