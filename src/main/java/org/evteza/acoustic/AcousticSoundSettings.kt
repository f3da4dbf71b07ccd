/*
 * Defines the rules that turn raw numeric sound parameters into usable values, replacing
 * non-finite or out-of-range input with fixed defaults. It also converts seconds to ticks.
 */
package org.evteza.acoustic

import kotlin.math.ceil

internal const val DEFAULT_SOUND_RANGE = 16.0f
internal const val DEFAULT_SOURCE_TIMEOUT = 10.0f

internal fun nonNegativeSeconds(seconds: Float): Float =
    if (seconds.isFinite()) seconds.coerceAtLeast(0.0f) else 0.0f

/**
 * Any negative or non-finite end offset maps to -1, the marker for playing to the end.
 */
internal fun endOffsetSeconds(seconds: Float): Float =
    if (seconds.isFinite() && seconds >= 0.0f) seconds else -1.0f

internal fun playbackVolume(volume: Float): Float =
    if (volume.isFinite()) volume.coerceAtLeast(0.0f) else 1.0f

internal fun playbackPitch(pitch: Float): Float =
    if (pitch.isFinite()) pitch.coerceIn(0.5f, 2.0f) else 1.0f

internal fun soundLoopCount(loopCount: Int): Int =
    loopCount.takeIf { it >= 0 } ?: 1

internal fun soundPriority(priority: Int): Int =
    priority.coerceAtLeast(0)

internal fun soundRange(distance: Float): Float =
    distance.takeIf { it.isFinite() && it > 0.0f } ?: DEFAULT_SOUND_RANGE

internal fun emitterResolveTimeout(seconds: Float): Float =
    if (seconds.isFinite() && seconds >= 0.0f) seconds else DEFAULT_SOURCE_TIMEOUT

// Converts seconds to game ticks (20 per second), rounding up and saturating at Int.MAX_VALUE.
internal fun durationTicks(seconds: Float): Int =
    when {
        !seconds.isFinite() || seconds <= 0.0f -> 0
        // Finite inputs whose tick count would overflow Int or become infinite saturate here;
        // otherwise, for example, 0.01 s is 0.2 ticks and rounds up to 1.
        !(seconds * 20.0f).isFinite() || seconds * 20.0f >= Int.MAX_VALUE.toFloat() -> Int.MAX_VALUE
        else -> ceil((seconds * 20.0f).toDouble()).toInt().coerceAtLeast(1)
    }

/**
 * A zero timeout stays 0 ticks, while a negative or NaN one becomes the 10 s default, which is 200
 * ticks.
 */
internal fun emitterResolveTimeoutTicks(seconds: Float): Int =
    emitterResolveTimeout(seconds).takeIf { it != 0.0f }?.let(::durationTicks) ?: 0
