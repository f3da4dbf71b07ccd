/*
 * Outcome of checking whether an acoustic sound may start playing.
 */
package org.evteza.acoustic.client

enum class AcousticSoundStartState {
    READY,
    PENDING,
    REMOVED,
}
