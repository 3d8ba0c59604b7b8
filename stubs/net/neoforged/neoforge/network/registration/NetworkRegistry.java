// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads: each one's codec, handler and direction. Every payload that crosses
 * sides is written through its codec into bytes and read back, as a connection would carry it.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction, String version) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(codec, handler, direction, version)) != null) {
            throw new IllegalStateException("Duplicate payload " + type.id());
        }
    }

    public static Map<ResourceLocation, Direction> getPayloads() {
        Map<ResourceLocation, Direction> directions = new LinkedHashMap<>();
        PAYLOADS.forEach((id, registration) -> directions.put(id, registration.direction()));
        return directions;
    }

    public static void clear() {
        PAYLOADS.clear();
    }

    /**
     * The payload as the other side reads it: encoded by its codec and decoded again.
     */
    public static CustomPacketPayload transfer(CustomPacketPayload payload, Direction direction) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered as " + direction);
        }
        return registration.roundTrip(payload);
    }

    /**
     * Sends a payload to a player's client: it arrives on that player's connection.
     */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(transfer(payload, Direction.CLIENTBOUND));
    }

    /**
     * Runs the server's handler of a payload sent by the client of the given player.
     */
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        handle(transfer(payload, Direction.SERVERBOUND), sender);
    }

    /**
     * Runs the registered handler of a payload that has arrived, with the player of that side.
     */
    public static void handle(CustomPacketPayload payload, Player player) {
        // Runs the handler at once on the caller's thread, whereas NeoForge by default queues it
        // for the main thread; an unregistered id throws NullPointerException here.
        PAYLOADS.get(payload.type().id()).handleErased(payload, () -> player);
    }

    public enum Direction {
        CLIENTBOUND,
        SERVERBOUND
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction, String version) {
        @SuppressWarnings("unchecked")
        private CustomPacketPayload roundTrip(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buffer, (T) payload);
            T decoded = codec.decode(buffer);
            if (buffer.readableBytes() != 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
            }
            return decoded;
        }

        @SuppressWarnings("unchecked")
        private void handleErased(CustomPacketPayload payload, IPayloadContext context) {
            handler.handle((T) payload, context);
        }
    }
}
