/*
 * Registers the three client-bound acoustic payload types with NeoForge when payload handlers are
 * registered, sending each decoded payload to the matching AcousticClientManager handler. The
 * class cannot be instantiated, and the event bus calls the static companion method.
 */
package org.evteza.acoustic

import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import org.evteza.acoustic.client.AcousticClientManager

@EventBusSubscriber(modid = "acoustic")
class ModEvents private constructor() {
    companion object {
        @JvmStatic
        @SubscribeEvent
        fun registerPayloads(event: RegisterPayloadHandlersEvent) {
            // All three registrations are play-to-client, so these payloads only travel from
            // server to client.
            val registrar = event.registrar(NETWORK_VERSION)
            registrar.playToClient(PlayAcousticSoundPayload.ID, PlayAcousticSoundPayload.CODEC) { payload, context -> AcousticClientManager.handlePlaySound(payload) }
            registrar.playToClient(StopAcousticSoundPayload.ID, StopAcousticSoundPayload.CODEC) { payload, context -> AcousticClientManager.handleStopSound(payload) }
            registrar.playToClient(
                UpdateAcousticSoundPayload.ID,
                UpdateAcousticSoundPayload.CODEC
            ) { payload, context -> AcousticClientManager.handleUpdateSound(payload) }
        }
    }
}
