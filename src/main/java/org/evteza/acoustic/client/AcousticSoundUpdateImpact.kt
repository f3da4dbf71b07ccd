package org.evteza.acoustic.client

/** Result of applying an update to a playing acoustic sound. */
internal data class AcousticSoundUpdateImpact(
    val musicArbitrationChanged: Boolean,
)
