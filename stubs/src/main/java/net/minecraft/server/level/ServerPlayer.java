// Stand-in for Minecraft's ServerPlayer, written for this project: a player on the server side, joined to the
// stand-in client by its connection.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityAttachments;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(ServerLevel level) {
        super(level, 1.8F, EntityAttachments.builder().build());
    }
}
