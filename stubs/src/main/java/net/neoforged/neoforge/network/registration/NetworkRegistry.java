// Stand-in for NeoForge's NetworkRegistry, written for this project: the client-bound payloads registered by
// mods, each with its version, codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(
            String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> CLIENTBOUND = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (CLIENTBOUND.putIfAbsent(type.id(), new Registration<>(version, codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    public static Map<ResourceLocation, Registration<?>> clientbound() {
        return Map.copyOf(CLIENTBOUND);
    }

    /** Encodes the payload with its registered codec, decodes it from those bytes and runs the handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, RegistryFriendlyByteBuf buf, IPayloadContext context) {
        Registration<T> registration = (Registration<T>) CLIENTBOUND.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        // The payload is encoded and decoded through one buffer in this process, while NeoForge
        // encodes on the sender and decodes on the receiving side of a real connection.
        registration.codec().encode(buf, payload);
        T decoded = registration.codec().decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        registration.handler().handle(decoded, context);
    }
}
