/*
 * Moves a float linearly toward a target over a tick count: update sets the target and duration,
 * and each tick call advances one step, so the value only changes while tick is called.
 */
package org.evteza.acoustic.client

import org.evteza.acoustic.durationTicks

class AcousticParameterTransition(initialValue: Float) {
    var current: Float = initialValue
        private set

    private var startValue: Float = initialValue
    private var targetValue: Float = initialValue
    private var elapsedTicks: Int = 0
    private var durationTicks: Int = 0

    fun update(target: Float, transitionSeconds: Float) {
        val ticks = durationTicks(transitionSeconds)
        // A non-positive tick count applies the target at once and clears any running transition.
        if (ticks <= 0) {
            current = target
            startValue = target
            targetValue = target
            elapsedTicks = 0
            durationTicks = 0
            return
        }
        // Starting from current keeps the value continuous when a transition is interrupted.
        startValue = current
        targetValue = target
        elapsedTicks = 0
        durationTicks = ticks
    }

    fun tick(): Float {
        if (durationTicks <= 0) return current
        elapsedTicks += 1
        val progress = (elapsedTicks.toFloat() / durationTicks).coerceIn(0.0f, 1.0f)
        current = startValue + (targetValue - startValue) * progress
        // The last tick snaps exactly to the target; 0 to 1 over 4 ticks gives 0.25, 0.5, 0.75, 1.
        if (elapsedTicks >= durationTicks) {
            current = targetValue
            startValue = targetValue
            elapsedTicks = 0
            durationTicks = 0
        }
        return current
    }
}
