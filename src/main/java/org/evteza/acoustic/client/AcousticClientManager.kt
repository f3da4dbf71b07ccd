/*
 * Tracks acoustic sound instances by instance ID and moves each one through its life. A play
 * payload creates an instance that may wait in a pending state before arbitration lets it start.
 * Engine sync, stop, update and stream-ready callbacks then fade, re-plan or remove it. Every
 * callback first checks by identity that the instance is still the one mapped under its ID, so a
 * sound that was replaced under the same ID is ignored.
 */
@file:JvmName("AcousticClientManagerKt")

package org.evteza.acoustic.client

import com.mojang.logging.LogUtils
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.SoundInstance
import net.minecraft.client.sounds.AudioStream
import net.minecraft.resources.ResourceLocation
import org.evteza.acoustic.PlayAcousticSoundPayload
import org.evteza.acoustic.StopAcousticSoundPayload
import org.evteza.acoustic.UpdateAcousticSoundPayload
import org.evteza.acoustic.client.source.AcousticClientAttachments
import org.evteza.acoustic.client.source.AcousticClientEmitters
import org.slf4j.Logger

/**
 * Module-wide logger; createOpenALStream reports stream load failures through it.
 */
internal val LOGGER: Logger = LogUtils.getLogger()

object AcousticClientManager {
    // Holds at most one instance per ID, from handlePlaySound until removal, covering both pending
    // and started sounds.
    private val activeSounds = ConcurrentHashMap<String, AcousticSoundInstance>()

    fun handlePlaySound(payload: PlayAcousticSoundPayload) {
        // Replaying an existing ID stops and disposes the old instance before the new one is
        // built.
        activeSounds.remove(payload.instanceId)?.let { disposeSound(it, stop = true) }

        // If no emitter can be created, the payload is dropped and nothing is tracked.
        val emitter = AcousticClientEmitters.create(payload.emitter) ?: return

        val sound = AcousticSoundInstance(payload, emitter)

        // The sound is registered before its start state is resolved because startSound and
        // removeSound only act on the instance currently in the map.
        activeSounds[payload.instanceId] = sound
        when (sound.resolveStartState()) {
            AcousticSoundStartState.READY -> startSound(payload.instanceId, sound)
            AcousticSoundStartState.PENDING -> Unit
            AcousticSoundStartState.REMOVED -> removeSound(payload.instanceId, sound)
        }
    }

    fun handleStopSound(payload: StopAcousticSoundPayload) {
        val sound = activeSounds[payload.instanceId] ?: return
        // A sound not yet handed to the engine is simply dropped. A started one fades when fadeOut
        // is positive and otherwise stops at once.
        if (!sound.hasStarted) {
            removeSound(payload.instanceId, sound)
        } else if (payload.fadeOut > 0f) {
            sound.beginFadeOut(payload.fadeOut)
        } else {
            activeSounds.remove(payload.instanceId, sound)
            disposeSound(sound, stop = true)
        }
    }

    fun handleUpdateSound(payload: UpdateAcousticSoundPayload) {
        val sound = activeSounds[payload.instanceId] ?: return
        // Only updates that change music arbitration trigger a re-plan.
        if (sound.applyUpdate(payload).musicArbitrationChanged) {
            reconcileUpdatedSound(payload.instanceId, sound)
        }
    }

    fun onSoundFinished(instanceId: String, sound: AcousticSoundInstance) {
        removeSound(instanceId, sound)
    }

    fun handleSoundHookReplacement(sound: AcousticSoundInstance) {
        removeSound(sound.instanceId, sound)
    }

    fun handleSoundEnginePlayResult(
        sound: AcousticSoundInstance,
        registered: Boolean
    ) {
        // Results for an instance that was since replaced or removed are ignored.
        if (activeSounds[sound.instanceId] !== sound) return
        if (!registered) {
            removeSound(sound.instanceId, sound)
        }
    }

    fun handleStreamReady(sound: AcousticSoundInstance) {
        if (activeSounds[sound.instanceId] !== sound) return
        // Arbitration runs again once the stream is ready, because sounds that are not ready are
        // left out of activeMusicStates.
        if (!sound.isReadyForMusicArbitration()) return
        reconcileUpdatedSound(sound.instanceId, sound)
    }

    fun syncWithSoundEngine(liveInstances: Collection<SoundInstance>, paused: Boolean) {
        val liveAcousticInstances = liveInstances
            .filterIsInstance<AcousticSoundInstance>()
            .toSet()

        // Iterating a ConcurrentHashMap while startSound or removeSound change it is allowed,
        // since its iterator is weakly consistent.
        for ((instanceId, sound) in activeSounds) {
            if (!sound.hasStarted) {
                // While the game is paused, pending sounds keep their state and do not advance.
                if (!paused) {
                    when (sound.tickStartState()) {
                        AcousticSoundStartState.READY -> startSound(instanceId, sound)
                        AcousticSoundStartState.PENDING -> Unit
                        AcousticSoundStartState.REMOVED -> removeSound(instanceId, sound)
                    }
                }
                continue
            }
            // A started sound that the engine no longer reports as live has finished.
            if (!liveAcousticInstances.contains(sound)) {
                removeSound(instanceId, sound)
            }
        }
    }

    fun refreshEmitterPositions() {
        for (sound in activeSounds.values) {
            sound.refreshEmitterPosition()
        }
    }

    fun handleSoundEngineReset() {
        // Values are copied before clearing, so every sound is still stopped and disposed after
        // the map is emptied.
        val snapshot = activeSounds.values.toList()
        activeSounds.clear()
        for (sound in snapshot) {
            disposeSound(sound, stop = true)
        }
    }

    fun resetSession() {
        handleSoundEngineReset()
        AcousticClientAttachments.clear()
    }

    // Opens the resource and wraps it in a stream tied to the sound. If attachStream returns true,
    // handleStreamReady is queued on the client thread. On failure the sound is notified, the
    // error is logged and the exception is rethrown.
    internal fun createOpenALStream(location: ResourceLocation, sound: AcousticSoundInstance): AudioStream {
        try {
            val stream = OpenALAcousticStream(
                Minecraft.getInstance().resourceManager.getResourceOrThrow(location).open(),
                sound
            )
            if (sound.attachStream(stream)) {
                Minecraft.getInstance().execute {
                    handleStreamReady(sound)
                }
            }
            return stream
        } catch (exception: Exception) {
            sound.onStreamFailed()
            LOGGER.warn("Failed to load acoustic stream {}", location, exception)
            throw exception
        }
    }

    // Counts only started sounds; pending ones are tracked but not counted.
    fun getActiveCount(): Int {
        return activeSounds.values.count { it.hasStarted }
    }

    fun isPlaying(instanceId: String): Boolean {
        return activeSounds[instanceId]?.hasStarted == true
    }

    fun shouldBlockMinecraftMusic(): Boolean {
        return AcousticMusicArbitration.shouldBlockMinecraftMusic(activeMusicStates())
    }

    // Picks the shortest fade-out among ready sounds that block music, or returns null if there
    // are none. For example, fades of 2.0 and 0.5 give 0.5.
    fun minecraftMusicFadeOutSeconds(): Float? {
        return activeSounds.values
            .asSequence()
            .filter { it.isReadyForMusicArbitration() }
            .filter { it.blocksMinecraftMusic }
            .minOfOrNull { it.priorityFadeOutSeconds }
    }

    private fun activeMusicStates(): List<AcousticMusicState> {
        return activeSounds
            .filterValues { it.isReadyForMusicArbitration() }
            .map { (instanceId, sound) -> musicState(sound, instanceId) }
    }

    private fun fadeOutSounds(instanceIds: Set<String>, fadeOutSeconds: Float) {
        for (instanceId in instanceIds) {
            activeSounds[instanceId]?.beginFadeOut(fadeOutSeconds)
        }
    }

    // Returns early if the ID was replaced or removed after the start was scheduled.
    private fun startSound(instanceId: String, sound: AcousticSoundInstance) {
        if (activeSounds[instanceId] !== sound) return

        val decision = AcousticMusicArbitration.planIncoming(
            activeSounds = activeMusicStates(),
            exclusive = sound.exclusive,
            priority = sound.priority
        )

        // A refused sound is removed without ever being played.
        if (!decision.shouldPlay) {
            removeSound(instanceId, sound)
            return
        }

        // From here hasStarted is true, which takes the sound out of the pending branch in
        // syncWithSoundEngine and lets stop requests fade it.
        sound.markStarted()
        Minecraft.getInstance().soundManager.play(sound)
    }

    // Re-plans arbitration for a sound that is already tracked; planUpdate leaves its own entry
    // out of the competitors.
    private fun reconcileUpdatedSound(instanceId: String, sound: AcousticSoundInstance) {
        if (activeSounds[instanceId] !== sound) return
        if (!sound.isReadyForMusicArbitration()) return

        val decision = AcousticMusicArbitration.planUpdate(
            activeSounds = activeMusicStates(),
            updatedSound = musicState(sound, instanceId)
        )

        // The decision is applied only if the sound is still the mapped, ready instance.
        if (activeSounds[instanceId] !== sound || !sound.isReadyForMusicArbitration()) return
        if (!decision.shouldPlay) {
            // A sound refused at this point is stopped outright instead of faded.
            if (activeSounds.remove(instanceId, sound)) disposeSound(sound, stop = true)
            return
        }

        // Lower-priority blocking sounds fade over the winning sound's own fade-out time.
        fadeOutSounds(decision.fadeOutInstanceIds, sound.priorityFadeOutSeconds)
    }

    // The entry is removed only if this exact instance is mapped, so a newer sound under the same
    // ID survives; disposal here skips stopSound.
    private fun removeSound(instanceId: String, sound: AcousticSoundInstance) {
        if (activeSounds.remove(instanceId, sound)) disposeSound(sound)
    }

    private fun disposeSound(sound: AcousticSoundInstance, stop: Boolean = false) {
        if (stop) sound.stopSound()
        sound.dispose()
    }

    private fun musicState(sound: AcousticSoundInstance, instanceId: String): AcousticMusicState {
        return AcousticMusicState(
            instanceId = instanceId,
            blocksMinecraftMusic = sound.blocksMinecraftMusic,
            priority = sound.priority
        )
    }
}
