package org.evteza.acoustic.source

/**
 * Data of the [ListenerEmitter] implementation.
 *
 * Contains nothing.
 */
data object ListenerEmitterData
