/*
 * Packs a beam's geometry and duration into a custom network payload. The record holds the values,
 * and TYPE names the channel the payload travels on. STREAM_CODEC turns a record into bytes on the
 * sending side and builds a new record from those bytes on the receiving side.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Server-to-client description of a one-shot beam; lengths are in blocks, times in ticks.
 */
public record CustomBeamPayload(
        Vec3 origin,
        Vec3 direction,
        double length,
        float innerRadius,
        float outerRadius,
        int lifetimeTicks
) implements CustomPacketPayload {
    /**
     * The id dagoujiao:custom_beam must match the one the payload is registered under; the loader
     * test looks up this exact id and expects it to be clientbound.
     */
    public static final Type<CustomBeamPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "custom_beam"));

    /**
     * Decode must read fields in exactly the order encode writes them: six doubles for the two
     * vectors, the length, two floats, then a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CustomBeamPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CustomBeamPayload decode(RegistryFriendlyByteBuf buf) {
            Vec3 origin = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            Vec3 direction = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            double length = buf.readDouble();
            float innerRadius = buf.readFloat();
            float outerRadius = buf.readFloat();
            // A VarInt takes one byte for values from 0 to 127, e.g. a 40-tick beam costs one byte
            // instead of the four a plain int would take.
            int lifetimeTicks = buf.readVarInt();
            return new CustomBeamPayload(origin, direction, length, innerRadius, outerRadius, lifetimeTicks);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, CustomBeamPayload value) {
            buf.writeDouble(value.origin.x);
            buf.writeDouble(value.origin.y);
            buf.writeDouble(value.origin.z);
            buf.writeDouble(value.direction.x);
            buf.writeDouble(value.direction.y);
            buf.writeDouble(value.direction.z);
            buf.writeDouble(value.length);
            buf.writeFloat(value.innerRadius);
            buf.writeFloat(value.outerRadius);
            buf.writeVarInt(value.lifetimeTicks);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared TYPE, which the network layer uses to route this payload by its id.
        return TYPE;
    }
}
