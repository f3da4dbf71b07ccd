package org.evteza.acoustic.client.source

import net.minecraft.world.phys.Vec3

/**
 * Immutable emitter transform: position, velocity and an optional forward direction.
 */
data class AcousticEmitterTransform(
    val position: Vec3,
    val velocity: Vec3 = Vec3.ZERO,
    val forward: Vec3? = null,
)
