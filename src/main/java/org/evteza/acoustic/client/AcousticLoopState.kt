package org.evteza.acoustic.client

/**
 * 表示一个循环播放的 stream 在其底层 source 多次重启之间的计数状态。
 */
class AcousticLoopState(loopCount: Int) {
    /** `0` 表示永远循环；负值按 `1` 处理；其他值为总段数上限，最多重启 `loopCount - 1` 次。 */
    private val loopCount: Int = if (loopCount >= 0) loopCount else 1

    /** 累计成功重启的次数（首次播放不计入）。 */
    var completedRestarts: Int = 0
        private set

    /** 当前段的索引，从 0 开始。 */
    var segmentIndex: Int = 0
        private set

    /** 当 [loopCount] `>` 0 且当前段已是最后一段时为 `true`。 */
    val isFinalSegment: Boolean
        get() = loopCount > 0 && segmentIndex >= loopCount - 1

    /**
     * 决定底层 source 播放结束后是否重新开始。
     *
     * `loopCount` 为 `0` 时永远返回 `true`；
     * `loopCount > 0` 时总段数上限为 `loopCount`，因此最多返回 `loopCount - 1` 次 `true`。
     * 每次返回 `true` 时同步推进 [completedRestarts] 与 [segmentIndex]。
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

    // 计数到 Int.MAX_VALUE 后不再增长，避免溢出成负数
    private fun incrementRestartCounters() {
        if (completedRestarts < Int.MAX_VALUE) {
            completedRestarts++
        }
        if (segmentIndex < Int.MAX_VALUE) {
            segmentIndex++
        }
    }
}
