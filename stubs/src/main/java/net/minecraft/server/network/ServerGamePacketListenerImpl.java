// Stand-in for Minecraft's ServerGamePacketListenerImpl, written for this project: a server player's link to
// the one stand-in client. Each payload is written to bytes with its registered codec, read back and handled
// on the client, as the real connection would.
package net.minecraft.server.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private int sentPackets;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(CustomPacketPayload payload) {
        sentPackets++;
        NetworkRegistry.deliver(payload, new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess()),
                new IPayloadContext() { });
    }

    public int getSentPackets() {
        return sentPackets;
    }
}
