/*
 * Holds loop, offset and fade settings for a played sound, built from a play payload and changed
 * by partial updates. Every incoming number passes through the shared clamping helpers, so stored
 * values stay in range.
 */
package org.evteza.acoustic

internal data class AcousticPlaybackSettings(
    val loopCount: Int,
    val startOffset: Float,
    val endOffset: Float,
    val fadeIn: Float,
    val fadeOut: Float,
    val repeatFadeInOnLoop: Boolean = true,
    val repeatFadeOutOnLoop: Boolean = true
) {
    companion object {
        /**
         * Each payload field is sanitised on its own; for example, a negative fadeIn becomes 0 and
         * a negative or NaN endOffset becomes -1.
         */
        fun from(payload: PlayAcousticSoundPayload): AcousticPlaybackSettings {
            return AcousticPlaybackSettings(
                loopCount = soundLoopCount(payload.loopCount),
                startOffset = nonNegativeSeconds(payload.startOffset),
                endOffset = endOffsetSeconds(payload.endOffset),
                fadeIn = nonNegativeSeconds(payload.fadeIn),
                fadeOut = nonNegativeSeconds(payload.fadeOut),
                repeatFadeInOnLoop = payload.repeatFadeInOnLoop,
                repeatFadeOutOnLoop = payload.repeatFadeOutOnLoop
            )
        }
    }

    fun updated(
        loopCount: Int? = null,
        startOffset: Float? = null,
        endOffset: Float? = null,
        fadeIn: Float? = null,
        fadeOut: Float? = null,
        repeatFadeInOnLoop: Boolean? = null,
        repeatFadeOutOnLoop: Boolean? = null
    ): AcousticPlaybackSettings? {
        // Null arguments keep the current value, and non-null ones are clamped the same way as in
        // from. For example, with startOffset 2 and endOffset 5, passing startOffset 6 puts 5
        // inside 0..6. The whole update is then rejected with null rather than partly applied.
        val updated = copy(
            loopCount = loopCount?.let(::soundLoopCount) ?: this.loopCount,
            startOffset = startOffset?.let(::nonNegativeSeconds) ?: this.startOffset,
            endOffset = endOffset?.let(::endOffsetSeconds) ?: this.endOffset,
            fadeIn = fadeIn?.let(::nonNegativeSeconds) ?: this.fadeIn,
            fadeOut = fadeOut?.let(::nonNegativeSeconds) ?: this.fadeOut,
            repeatFadeInOnLoop = repeatFadeInOnLoop ?: this.repeatFadeInOnLoop,
            repeatFadeOutOnLoop = repeatFadeOutOnLoop ?: this.repeatFadeOutOnLoop
        )
        return updated.takeIf { it.hasValidRange() }
    }

    // A negative end offset means "play to the end"; otherwise it must lie after the start offset.
    fun hasValidRange(): Boolean =
        endOffset !in 0.0f..startOffset
}
