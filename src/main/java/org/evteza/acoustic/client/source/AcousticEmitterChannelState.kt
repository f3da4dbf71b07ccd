package org.evteza.acoustic.client.source

import net.minecraft.world.phys.Vec3

/**
 * Channel-ready transform fields. Velocity is not included.
 */
data class AcousticEmitterChannelState(
    val position: Vec3 = Vec3.ZERO,
    val relative: Boolean = true,
    val attenuated: Boolean = false
)
