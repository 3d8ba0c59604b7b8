/*
 * Network message that switches a visual on or off for one player. The player is identified by
 * entity id, along with an active flag and a duration in ticks.
 */
package com.dordevan.dagoujiao.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HumanCannonVisualPayload(
        int playerId,
        boolean active,
        int durationTicks
) implements CustomPacketPayload {
    public static final Type<HumanCannonVisualPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dagoujiao", "human_cannon_visual"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HumanCannonVisualPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public HumanCannonVisualPayload decode(RegistryFriendlyByteBuf buf) {
            // Arguments are evaluated left to right, so the fields are read in the same order
            // encode writes them: player id, flag, duration.
            return new HumanCannonVisualPayload(buf.readVarInt(), buf.readBoolean(), buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, HumanCannonVisualPayload value) {
            // Example: playerId 300 needs 2 VarInt bytes because it is above 127, active takes 1
            // byte, and 40 duration ticks take 1 byte, for 4 bytes in total.
            buf.writeVarInt(value.playerId);
            buf.writeBoolean(value.active);
            buf.writeVarInt(value.durationTicks);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
