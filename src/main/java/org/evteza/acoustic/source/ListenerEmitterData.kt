package org.evteza.acoustic.source

/**
 * Data of the listener emitter ([AcousticEmitters.listener]).
 *
 * Contains nothing.
 */
data object ListenerEmitterData
