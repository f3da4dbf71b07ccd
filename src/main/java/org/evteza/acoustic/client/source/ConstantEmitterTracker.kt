/*
 * Tracker that returns the same fixed state on every sample.
 */
package org.evteza.acoustic.client.source

internal class ConstantEmitterTracker(
    private val state: AcousticEmitterState,
) : AcousticEmitterTracker {
    override fun sample(): AcousticEmitterState = state
}
