package org.evteza.acoustic.client.source

/**
 * Creates a live tracker from typed emitter data.
 */
fun interface AcousticEmitterFactory<T> {
    /**
     * Runs only while a client level exists; data arrives already decoded.
     */
    fun create(data: T, context: AcousticEmitterContext): AcousticEmitterTracker
}
