/*
 * Network message that carries a beam's geometry and timing: origin point, direction, length,
 * inner and outer radius, charge duration and lifetime in ticks. The codec is written by hand, so
 * encode and decode have to keep the same field order.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record CustomBeamChargePayload(
        Vec3 origin,
        Vec3 direction,
        double beamLength,
        float innerRadius,
        float outerRadius,
        int chargeTicks,
        int beamLifetimeTicks
) implements CustomPacketPayload {
    /**
     * This id tells this message apart from the other payloads, so it must not be shared with any
     * of them.
     */
    public static final Type<CustomBeamChargePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "custom_beam_charge"));

    /**
     * Wire layout: seven doubles (origin x, y, z, then direction x, y, z, then length) take 56
     * bytes. The two radii are floats and take 8 bytes. The two tick counts are VarInts of 1 to 5
     * bytes each, so one message is 66 to 74 bytes long.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CustomBeamChargePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CustomBeamChargePayload decode(RegistryFriendlyByteBuf buf) {
            Vec3 origin = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            Vec3 direction = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            double beamLength = buf.readDouble();
            float innerRadius = buf.readFloat();
            float outerRadius = buf.readFloat();
            int chargeTicks = buf.readVarInt();
            int beamLifetimeTicks = buf.readVarInt();
            return new CustomBeamChargePayload(origin, direction, beamLength, innerRadius, outerRadius, chargeTicks, beamLifetimeTicks);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, CustomBeamChargePayload value) {
            // Vec3 is written as three separate components. Decode rebuilds it in the same x, y, z
            // order, so changing the order here would shift every field read after it.
            buf.writeDouble(value.origin.x);
            buf.writeDouble(value.origin.y);
            buf.writeDouble(value.origin.z);
            buf.writeDouble(value.direction.x);
            buf.writeDouble(value.direction.y);
            buf.writeDouble(value.direction.z);
            buf.writeDouble(value.beamLength);
            buf.writeFloat(value.innerRadius);
            buf.writeFloat(value.outerRadius);
            // VarInt keeps small tick counts short: values up to 127 take 1 byte. A negative value
            // would always take 5 bytes.
            buf.writeVarInt(value.chargeTicks);
            buf.writeVarInt(value.beamLifetimeTicks);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
