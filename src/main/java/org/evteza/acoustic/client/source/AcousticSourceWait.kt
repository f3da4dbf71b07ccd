package org.evteza.acoustic.client.source

import org.evteza.acoustic.emitterResolveTimeoutTicks

internal class AcousticSourceWait(timeoutSeconds: Float) {
    private val timeoutTicks = emitterResolveTimeoutTicks(timeoutSeconds)
    private var elapsedTicks = 0

    fun reset() {
        elapsedTicks = 0
    }

    /** Counts one tick when [advance] is set; a timeout of zero ticks never expires. */
    fun hasExpired(advance: Boolean): Boolean {
        if (timeoutTicks == 0) return false
        // The count stops at timeoutTicks, so it cannot grow without bound however long the wait
        // lasts.
        if (advance && elapsedTicks < timeoutTicks) elapsedTicks++
        return elapsedTicks >= timeoutTicks
    }
}
