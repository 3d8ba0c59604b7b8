/*
 * Network message for a ring effect: centre point, facing direction, lifetime in ticks, start and
 * end scale, and a texture path string. Encode and decode are written by hand and must stay in the
 * same field order.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record CustomModelRingPayload(
        Vec3 center,
        Vec3 forward,
        int lifetimeTicks,
        float startScale,
        float endScale,
        String texturePath
) implements CustomPacketPayload {
    public static final Type<CustomModelRingPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "custom_model_ring"));

    /**
     * Wire layout: six doubles (centre, then forward) take 48 bytes. The lifetime is a VarInt, the
     * two scales are floats, and the texture path comes last as a length-prefixed UTF-8 string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CustomModelRingPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CustomModelRingPayload decode(RegistryFriendlyByteBuf buf) {
            Vec3 center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            Vec3 forward = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            int lifetimeTicks = buf.readVarInt();
            float startScale = buf.readFloat();
            float endScale = buf.readFloat();
            // readUtf with no limit argument uses the default maximum of 32767 characters, so a
            // longer path sent by encode would fail on decode.
            String texturePath = buf.readUtf();
            return new CustomModelRingPayload(center, forward, lifetimeTicks, startScale, endScale, texturePath);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, CustomModelRingPayload value) {
            buf.writeDouble(value.center.x);
            buf.writeDouble(value.center.y);
            buf.writeDouble(value.center.z);
            buf.writeDouble(value.forward.x);
            buf.writeDouble(value.forward.y);
            buf.writeDouble(value.forward.z);
            // The lifetime comes before the scales here, unlike the beam charge payload where the
            // floats come first. Each codec keeps its own order.
            buf.writeVarInt(value.lifetimeTicks);
            buf.writeFloat(value.startScale);
            buf.writeFloat(value.endScale);
            buf.writeUtf(value.texturePath);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
