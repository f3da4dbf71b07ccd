/*
 * Folds each sampled emitter state into the last channel state and reports whether it changed.
 * Relative resets the channel, Available stores its position, and the other states keep the
 * previous channel.
 */
package org.evteza.acoustic.client.source

internal class AcousticEmitterStateMachine {
    var channelState = AcousticEmitterChannelState()
        private set

    fun apply(state: AcousticEmitterState): AcousticEmitterEvaluation {
        // A non-finite position is reported as TemporarilyUnavailable and leaves the channel
        // untouched, with the rejected position passed along.
        if (state is AcousticEmitterState.Available && !state.transform.position.isFinite()) {
            return AcousticEmitterEvaluation(
                AcousticEmitterState.TemporarilyUnavailable, channelState, false, state.transform.position,
            )
        }
        val nextState = when (state) {
            AcousticEmitterState.Relative -> AcousticEmitterChannelState()
            is AcousticEmitterState.Available -> AcousticEmitterChannelState(state.transform.position, false, true)
            AcousticEmitterState.Removed,
            AcousticEmitterState.Pending,
            AcousticEmitterState.TemporarilyUnavailable -> null
        }
        val changed = nextState != null && nextState != channelState
        if (nextState != null) channelState = nextState
        return AcousticEmitterEvaluation(state, channelState, changed)
    }
}
