/*
 * Decides whether a candidate sound may play alongside the active music and which lower-priority
 * sounds must fade out. planIncoming counts a sound as managed music when it is exclusive or has a
 * positive priority. planUpdate uses the sound's blocksMinecraftMusic flag and drops the sound's
 * own entry first. Both then go through planCandidate, which treats negative priorities as zero.
 */
package org.evteza.acoustic.client

import kotlin.ranges.coerceAtLeast

object AcousticMusicArbitration {
    fun shouldBlockMinecraftMusic(activeSounds: Iterable<AcousticMusicState>): Boolean {
        return activeSounds.any { it.blocksMinecraftMusic }
    }

    fun planIncoming(
        activeSounds: Iterable<AcousticMusicState>,
        exclusive: Boolean,
        priority: Int
    ): AcousticMusicDecision {
        return planCandidate(
            activeSounds = activeSounds,
            managedMusic = exclusive || priority > 0,
            priority = priority
        )
    }

    fun planUpdate(activeSounds: Iterable<AcousticMusicState>, updatedSound: AcousticMusicState): AcousticMusicDecision {
        return planCandidate(
            activeSounds = activeSounds.filterNot { it.instanceId == updatedSound.instanceId },
            managedMusic = updatedSound.blocksMinecraftMusic,
            priority = updatedSound.priority
        )
    }

    private fun planCandidate(
        activeSounds: Iterable<AcousticMusicState>,
        managedMusic: Boolean,
        priority: Int
    ): AcousticMusicDecision {
        // For example, a candidate with priority 2 against blocking sounds of 1 and 3 is refused
        // because 3 ≥ 2. Against blocking sounds of 0 and -1, both count as 0, so it plays and
        // both fade.
        val normalizedPriority = priority.coerceAtLeast(0)
        // Sounds that are not managed music always play and fade nothing.
        if (!managedMusic) {
            return AcousticMusicDecision(shouldPlay = true, fadeOutInstanceIds = emptySet())
        }

        // Ties block: an active blocking sound of equal priority keeps playing and the candidate
        // is refused.
        val hasEqualOrHigherPriority = activeSounds.any { sound ->
            sound.blocksMinecraftMusic && sound.priority.normalizedPriority() >= normalizedPriority
        }
        if (hasEqualOrHigherPriority) {
            return AcousticMusicDecision(shouldPlay = false, fadeOutInstanceIds = emptySet())
        }

        return AcousticMusicDecision(
            shouldPlay = true,
            fadeOutInstanceIds = activeSounds
                .filter { it.blocksMinecraftMusic && it.priority.normalizedPriority() < normalizedPriority }
                .mapTo(linkedSetOf()) { it.instanceId }
        )
    }

    private fun Int.normalizedPriority(): Int {
        return coerceAtLeast(0)
    }
}
