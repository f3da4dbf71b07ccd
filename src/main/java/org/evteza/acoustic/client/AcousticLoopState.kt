package org.evteza.acoustic.client

/**
 * Counting state of a looping stream across the restarts of its underlying source.
 */
class AcousticLoopState(loopCount: Int) {
    /**
     * `0` loops forever; a negative value counts as `1`; any other value caps the total number of
     * segments, so the source restarts at most `loopCount - 1` times.
     */
    private val loopCount: Int = if (loopCount >= 0) loopCount else 1

    /** Number of successful restarts so far (the first play is not counted). */
    var completedRestarts: Int = 0
        private set

    /** Index of the current segment, starting at 0. */
    var segmentIndex: Int = 0
        private set

    /** `true` when [loopCount] `>` 0 and the current segment is the last one. */
    val isFinalSegment: Boolean
        get() = loopCount > 0 && segmentIndex >= loopCount - 1

    /**
     * Decides whether the underlying source starts again after it finishes playing.
     *
     * With `loopCount` `0` it always returns `true`;
     * with `loopCount > 0` the total number of segments is capped at `loopCount`, so it returns
     * `true` at most `loopCount - 1` times.
     * Each `true` also advances [completedRestarts] and [segmentIndex].
     */
    fun shouldRestart(): Boolean {
        // Example: with loopCount 3, calls return true while completedRestarts is 0 or 1, then
        // false, giving three segments. With loopCount 0, every call returns true.
        val canRestart = loopCount <= 0 || completedRestarts < loopCount - 1
        if (canRestart) {
            incrementRestartCounters()
        }
        return canRestart
    }

    // The counters stop growing at Int.MAX_VALUE, so they never overflow to negative.
    private fun incrementRestartCounters() {
        if (completedRestarts < Int.MAX_VALUE) {
            completedRestarts++
        }
        if (segmentIndex < Int.MAX_VALUE) {
            segmentIndex++
        }
    }
}
