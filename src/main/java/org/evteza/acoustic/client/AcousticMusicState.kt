/*
 * Describes one music instance by id, priority, and whether it blocks Minecraft music.
 */
package org.evteza.acoustic.client

data class AcousticMusicState(
    val instanceId: String,
    val blocksMinecraftMusic: Boolean,
    val priority: Int
)
