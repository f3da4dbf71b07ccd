/*
 * Carries whether music should play and which instance ids to fade out.
 */
package org.evteza.acoustic.client

data class AcousticMusicDecision(
    val shouldPlay: Boolean,
    val fadeOutInstanceIds: Set<String>
)
