/*
 * Defines a custom network payload that carries a UUID, two 3D vectors, a double length, two float
 * radii, a tick count and two flags. Its hand-written codec writes and reads these field by field.
 * The buffer holds no field tags or names, so encode and decode must keep the same order and the
 * same widths, or every later field is misread.
 */
package com.dordevan.dagoujiao.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record PersistentBeamPayload(
        UUID beamId,
        Vec3 origin,
        Vec3 direction,
        double length,
        float innerRadius,
        float outerRadius,
        int lifetimeTicks,
        boolean active,
        boolean steady
) implements CustomPacketPayload {
    public static final Type<PersistentBeamPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "persistent_beam"));

    /**
     * The wire layout is 16 bytes of UUID, seven 8-byte doubles, two 4-byte floats, a VarInt of 1
     * to 5 bytes and two 1-byte booleans, 83 to 87 bytes in all. A negative lifetimeTicks always
     * takes the full 5 VarInt bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PersistentBeamPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public PersistentBeamPayload decode(RegistryFriendlyByteBuf buffer) {
            UUID beamId = buffer.readUUID();
            // Java evaluates constructor arguments left to right, so the three reads return x, y
            // and z in the same order encode wrote them.
            Vec3 origin = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            Vec3 direction = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            double length = buffer.readDouble();
            float innerRadius = buffer.readFloat();
            float outerRadius = buffer.readFloat();
            int lifetimeTicks = buffer.readVarInt();
            boolean active = buffer.readBoolean();
            boolean steady = buffer.readBoolean();
            return new PersistentBeamPayload(beamId, origin, direction, length, innerRadius, outerRadius, lifetimeTicks, active, steady);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PersistentBeamPayload payload) {
            buffer.writeUUID(payload.beamId);
            buffer.writeDouble(payload.origin.x);
            buffer.writeDouble(payload.origin.y);
            buffer.writeDouble(payload.origin.z);
            buffer.writeDouble(payload.direction.x);
            buffer.writeDouble(payload.direction.y);
            buffer.writeDouble(payload.direction.z);
            buffer.writeDouble(payload.length);
            buffer.writeFloat(payload.innerRadius);
            buffer.writeFloat(payload.outerRadius);
            buffer.writeVarInt(payload.lifetimeTicks);
            buffer.writeBoolean(payload.active);
            buffer.writeBoolean(payload.steady);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
