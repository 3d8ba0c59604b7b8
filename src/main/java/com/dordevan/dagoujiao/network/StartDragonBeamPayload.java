/*
 * Declares a field-less payload, so the receiver learns everything from its start_dragon_beam type
 * id. Nothing is serialized beyond that id.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StartDragonBeamPayload() implements CustomPacketPayload {
    public static final StartDragonBeamPayload INSTANCE = new StartDragonBeamPayload();
    public static final Type<StartDragonBeamPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "start_dragon_beam"));
    /**
     * The unit codec returns the shared INSTANCE on decode, so receivers never allocate a new
     * record for this packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartDragonBeamPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
