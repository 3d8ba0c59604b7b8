/*
 * Network message for a rift effect: centre point, facing direction, hold duration in ticks, a
 * start and end width, a start and end height, and a texture path. Encode and decode are written
 * by hand and must list fields in identical order.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record EnderRiftPayload(
        Vec3 center,
        Vec3 forward,
        int holdTicks,
        float startWidth,
        float endWidth,
        float startHeight,
        float endHeight,
        String texturePath
) implements CustomPacketPayload {
    public static final Type<EnderRiftPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "ender_rift"));

    /**
     * Wire layout: six doubles (centre, then forward) take 48 bytes. Then come the hold ticks as a
     * VarInt, four floats, and finally the texture path as a length-prefixed UTF-8 string read
     * with the default 32767-character limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnderRiftPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public EnderRiftPayload decode(RegistryFriendlyByteBuf buf) {
            Vec3 center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            Vec3 forward = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            int holdTicks = buf.readVarInt();
            // The floats are read as both widths first, then both heights, not as width and height
            // pairs. Swapping the order on only one side would mix up the rift's width and height.
            float startWidth = buf.readFloat();
            float endWidth = buf.readFloat();
            float startHeight = buf.readFloat();
            float endHeight = buf.readFloat();
            String texturePath = buf.readUtf();
            return new EnderRiftPayload(center, forward, holdTicks, startWidth, endWidth, startHeight, endHeight, texturePath);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, EnderRiftPayload value) {
            buf.writeDouble(value.center.x);
            buf.writeDouble(value.center.y);
            buf.writeDouble(value.center.z);
            buf.writeDouble(value.forward.x);
            buf.writeDouble(value.forward.y);
            buf.writeDouble(value.forward.z);
            buf.writeVarInt(value.holdTicks);
            // The write order here must match the reads in decode exactly: startWidth, endWidth,
            // startHeight, endHeight.
            buf.writeFloat(value.startWidth);
            buf.writeFloat(value.endWidth);
            buf.writeFloat(value.startHeight);
            buf.writeFloat(value.endHeight);
            buf.writeUtf(value.texturePath);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
