/*
 * Holds a fade-out time for one sound instance id, and on execute sends a StopAcousticSoundPayload
 * once to each player with a distinct UUID.
 */
package org.evteza.acoustic

import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.PacketDistributor

/**
 * Chainable stop options for one sound instance.
 */
class StopBuilder internal constructor(val instanceId: String, val players: List<ServerPlayer>) {
    var fadeOut: Float = 0.0f
        private set

    fun fadeOut(seconds: Float): StopBuilder {
        fadeOut = nonNegativeSeconds(seconds)
        return this
    }

    fun execute() {
        val payload = StopAcousticSoundPayload(instanceId, fadeOut)
        // Unlike SoundBuilder, no condition is applied here.
        players.distinctBy { it.uuid }.forEach { PacketDistributor.sendToPlayer(it, payload) }
    }
}
