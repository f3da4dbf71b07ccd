package org.evteza.acoustic.client.source

import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel

/**
 * partialTick queries the timer on every access and is never cached.
 */
class AcousticEmitterContext(
    val minecraft: Minecraft,
    val level: ClientLevel
) {
    /**
     * Partial tick of the current frame, taken from the game timer.
     */
    val partialTick: Float
        get() = minecraft.timer.getGameTimeDeltaPartialTick(true)
}
