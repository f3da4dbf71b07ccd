/*
 * Holds one emitter state shared between producer and samplers, starting at Pending. publish
 * retries its compare-and-set until it succeeds or sees Removed, so Removed, once set by
 * markRemoved, is never replaced.
 */
package org.evteza.acoustic.client.source

import java.util.concurrent.atomic.AtomicReference

/** Producer-owned state. Once [AcousticEmitterState.Removed], no producer may publish again. */
class AttachmentSlot {
    private val currentState = AtomicReference<AcousticEmitterState>(AcousticEmitterState.Pending)

    val state: AcousticEmitterState
        get() = currentState.get()

    fun publish(state: AcousticEmitterState): Boolean {
        while (true) {
            val current = currentState.get()
            if (current === AcousticEmitterState.Removed) return false
            if (currentState.compareAndSet(current, state)) return true
        }
    }

    fun markRemoved() {
        currentState.set(AcousticEmitterState.Removed)
    }
}
