/*
 * Turns a clip's start, end and fade times in seconds into sample positions, then gives a
 * per-sample gain over the trimmed segment and its length for a loop count. The repeat flags can
 * limit fades to the origin or final loop segment.
 */
package org.evteza.acoustic.client

import kotlin.math.abs
import kotlin.math.min

class AcousticPlaybackTimeline(
    sampleRate: Int,
    totalSamples: Int,
    requestedStartOffsetSeconds: Float,
    requestedEndOffsetSeconds: Float,
    requestedFadeInSeconds: Float,
    requestedFadeOutSeconds: Float,
    private val repeatFadeInOnLoop: Boolean = true,
    private val repeatFadeOutOnLoop: Boolean = true,
    internal val fadeInOriginSegmentIndex: Int = 0
) {
    val sampleRate: Int = sampleRate.coerceAtLeast(1)
    val totalSamples: Int = totalSamples.coerceAtLeast(0)
    /**
     * Start is clamped into the clip and end to at least start, so segment length is never
     * negative.
     */
    val segmentStartSample: Int = requestedStartOffsetSeconds.secondsToSample().coerceIn(0, this.totalSamples)
    val segmentEndSample: Int = resolveEndSample(requestedEndOffsetSeconds)
        .coerceIn(segmentStartSample, this.totalSamples)
    val segmentLengthSamples: Int = segmentEndSample - segmentStartSample
    val fadeInSamples: Int = requestedFadeInSeconds.secondsToSample().coerceAtLeast(0)
    val fadeOutSamples: Int = requestedFadeOutSeconds.secondsToSample().coerceAtLeast(0)

    fun volumeFactor(
        sample: Int,
        segmentIndex: Int = 0,
        isFinalSegment: Boolean = true
    ): Float {
        val relativeSample = sample - segmentStartSample
        // Samples outside the segment are silent.
        if (relativeSample < 0 || relativeSample >= segmentLengthSamples) {
            return 0.0f
        }
        var factor = 1.0f
        if (shouldApplyFadeIn(segmentIndex) && fadeInSamples > 0 && relativeSample < fadeInSamples) {
            // Fade-in ramps linearly: with 100 fade-in samples, relative sample 25 gives 0.25.
            factor = min(factor, relativeSample.toFloat() / fadeInSamples)
        }
        // Fade-out counts the samples left after this one, so the segment's last sample gets 0;
        // overlapping fades keep the smaller gain.
        if (shouldApplyFadeOut(isFinalSegment) && fadeOutSamples > 0) {
            val remaining = (segmentLengthSamples - relativeSample - 1).coerceAtLeast(0)
            if (remaining < fadeOutSamples) {
                factor = min(factor, remaining.toFloat() / fadeOutSamples)
            }
        }
        return factor.coerceIn(0.0f, 1.0f)
    }

    fun finiteDurationSeconds(loopCount: Int): Float? {
        // Negative loop counts play once; zero means endless, so there is no finite duration.
        val normalizedLoopCount = if (loopCount >= 0) loopCount else 1
        if (normalizedLoopCount == 0) return null
        return (segmentLengthSamples.toDouble() * normalizedLoopCount / sampleRate).toFloat()
    }

    private fun resolveEndSample(seconds: Float): Int =
        if (abs(seconds) <= Float.MAX_VALUE && seconds > 0.0f) {
            seconds.secondsToSample()
        } else {
            totalSamples
        }

    private fun shouldApplyFadeIn(segmentIndex: Int): Boolean =
        repeatFadeInOnLoop || segmentIndex == fadeInOriginSegmentIndex

    private fun shouldApplyFadeOut(isFinalSegment: Boolean): Boolean =
        repeatFadeOutOnLoop || isFinalSegment

    private fun Float.secondsToSample(): Int {
        if (!(abs(this) <= Float.MAX_VALUE) || this <= 0.0f) return 0
        // For example, 1.5 s at 44100 Hz gives 66150; the result is clamped to Int range before
        // truncation.
        return (toDouble() * sampleRate).coerceIn(0.0, Int.MAX_VALUE.toDouble()).toInt()
    }
}
