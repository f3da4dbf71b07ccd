/*
 * Resets the client's acoustic session when a client-side level unloads or the player logs out.
 * Both handlers call AcousticClientManager.resetSession, which stops every tracked sound and
 * clears client attachments.
 */
package org.evteza.acoustic.client

import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.event.level.LevelEvent

@EventBusSubscriber(modid = "acoustic", value = [Dist.CLIENT])
class AcousticClientEvents private constructor() {
    companion object {
        @JvmStatic
        @SubscribeEvent
        fun onLevelUnload(event: LevelEvent.Unload) {
            // Server-side level unloads are skipped so they leave client playback alone.
            if (event.level.isClientSide) {
                AcousticClientManager.resetSession()
            }
        }

        @JvmStatic
        @SubscribeEvent
        fun onLoggingOut(event: ClientPlayerNetworkEvent.LoggingOut) {
            AcousticClientManager.resetSession()
        }
    }
}
