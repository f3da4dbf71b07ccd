package org.evteza.acoustic.client.source

/**
 * Lifecycle state of an emitter as reported by its tracker.
 */
sealed interface AcousticEmitterState {
    /** Positioned relative to the listener. */
    data object Relative : AcousticEmitterState

    /**
     * Absolute transform; built-in position emitters report this with zero velocity.
     */
    data class Available(val transform: AcousticEmitterTransform) : AcousticEmitterState

    data object Pending : AcousticEmitterState

    data object TemporarilyUnavailable : AcousticEmitterState

    data object Removed : AcousticEmitterState
}
