package org.evteza.acoustic.client.source

import net.minecraft.world.phys.Vec3

/**
 * @property invalidPosition A non-finite position observed during evaluation,
 * if any.
 */
data class AcousticEmitterEvaluation(
    val lifecycle: AcousticEmitterState,
    val channelState: AcousticEmitterChannelState,
    val channelStateChanged: Boolean,
    val invalidPosition: Vec3? = null
)
