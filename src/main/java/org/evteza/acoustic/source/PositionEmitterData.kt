package org.evteza.acoustic.source

import net.minecraft.world.phys.Vec3

/**
 * Data of the position emitter ([AcousticEmitters.at]).
 *
 * Contains a [Vec3] for position.
 *
 * Position is bound to the dimension given to the specific method.
 */
data class PositionEmitterData(val position: Vec3)
