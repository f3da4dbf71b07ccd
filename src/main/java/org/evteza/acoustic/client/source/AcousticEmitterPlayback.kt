/*
 * Reports whether every component of a vector is neither NaN nor infinite.
 */
package org.evteza.acoustic.client.source

import net.minecraft.world.phys.Vec3
import kotlin.math.abs

internal fun Vec3.isFinite(): Boolean =
    abs(x) <= Double.MAX_VALUE && abs(y) <= Double.MAX_VALUE && abs(z) <= Double.MAX_VALUE
