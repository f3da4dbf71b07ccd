/*
 * A client-side sound instance that plays a streamed sound described by a play payload, follows an
 * emitter for its position and takes live updates. The sound manager resolves it to one fixed
 * Sound and asks getStream for audio, which builds an OpenAL stream on an IO pool. attachStream
 * then gives that stream the current playback settings, unless dispose already ran. Before start,
 * the start-state checks weigh the emitter state against a source timeout; after start, tick
 * drives volume, pitch and stop fades, and refreshEmitterPosition copies the emitter position into
 * the channel fields. lifecycleLock guards the stream, the settings and disposal across threads,
 * and finishOnce reports the end to AcousticClientManager at most once.
 */
package org.evteza.acoustic.client

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import net.minecraft.Util
import net.minecraft.client.resources.sounds.Sound
import net.minecraft.client.resources.sounds.SoundInstance
import net.minecraft.client.sounds.AudioStream
import net.minecraft.client.sounds.SoundBufferLibrary
import net.minecraft.client.sounds.SoundManager
import net.minecraft.client.sounds.WeighedSoundEvents
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.util.valueproviders.ConstantFloat
import org.evteza.acoustic.AcousticPlaybackSettings
import org.evteza.acoustic.PlayAcousticSoundPayload
import org.evteza.acoustic.UpdateAcousticSoundPayload
import org.evteza.acoustic.client.source.AcousticClientEmitters
import org.evteza.acoustic.client.source.AcousticEmitterState
import org.evteza.acoustic.client.source.AcousticEmitterStateMachine
import org.evteza.acoustic.client.source.AcousticEmitterTracker
import org.evteza.acoustic.client.source.AcousticSourceWait
import org.evteza.acoustic.source.SerializedAcousticEmitter
import org.evteza.acoustic.nonNegativeSeconds
import org.evteza.acoustic.playbackPitch
import org.evteza.acoustic.soundPriority
import org.evteza.acoustic.soundRange
import org.evteza.acoustic.playbackVolume
import org.evteza.acoustic.durationTicks

class AcousticSoundInstance(
    private val payload: PlayAcousticSoundPayload,
    initialEmitterTracker: AcousticEmitterTracker,
) : AcousticSoundBase(
    SoundEvent.createVariableRangeEvent(payload.location),
    SoundSource.MASTER,
    SoundInstance.createUnseededRandom(),
) {
    val instanceId: String get() = payload.instanceId
    val soundId: ResourceLocation get() = payload.location
    val streamLocation: ResourceLocation get() = dummySound.path
    val startOffset: Float get() = playbackSettings.startOffset
    val endOffset: Float get() = playbackSettings.endOffset
    val loopCount: Int get() = playbackSettings.loopCount
    val fadeInSeconds: Float get() = playbackSettings.fadeIn
    val fadeOutSeconds: Float get() = playbackSettings.fadeOut
    val repeatFadeInOnLoop: Boolean get() = playbackSettings.repeatFadeInOnLoop
    val repeatFadeOutOnLoop: Boolean get() = playbackSettings.repeatFadeOutOnLoop
    /**
     * Changed only by applyUpdate, which marks the channel state dirty when the value really
     * changes.
     */
    @Volatile var attenuationDistance: Float = soundRange(payload.range)
        private set

    @Volatile var exclusive: Boolean = payload.exclusive
        private set

    @Volatile var priority: Int = soundPriority(payload.priority)
        private set

    @Volatile var priorityFadeOutSeconds: Float = nonNegativeSeconds(payload.priorityFadeOut)
        private set
    /**
     * For example, exclusive false with priority 0 does not block music, while priority 1 does.
     */
    val blocksMinecraftMusic: Boolean get() = exclusive || priority > 0
    /**
     * Music arbitration looks at an instance only once it has started and a stream is attached.
     */
    fun isReadyForMusicArbitration(): Boolean = hasStarted && streamReady

    /**
     * Replaced whole under lifecycleLock, so a stream attached at the same moment gets either the
     * old settings or the new ones, never a mix.
     */
    @Volatile private var playbackSettings: AcousticPlaybackSettings = AcousticPlaybackSettings.from(payload)
    @Volatile private var stream: OpenALAcousticStream? = null
    @Volatile private var streamReady = false
    @Volatile private var emitterTracker: AcousticEmitterTracker = initialEmitterTracker
    var hasStarted = false
        private set

    private val lifecycleLock = Any()
    private val volumeTransition = AcousticParameterTransition(playbackVolume(payload.volume))
    private val pitchTransition = AcousticParameterTransition(playbackPitch(payload.pitch))
    /**
     * A stopFadeTicks of zero means no stop fade is running; beginFadeOut sets these three fields.
     */
    private var stopFadeElapsedTicks = 0
    private var stopFadeTicks = 0
    private var stopFadeStartVolume: Float = volumeTransition.current

    @Volatile private var streamFailed = false
    private var finished = false
    @Volatile private var disposed = false
    /**
     * These two flags let each warning log once, and they are re-armed when the emitter recovers.
     */
    private var invalidPositionReported = false
    private var emitterFailureReported = false
    /**
     * Starts true so the first consumer applies the initial channel state; compareAndSet hands
     * each batch of changes to one caller only.
     */
    private val channelStateDirty = AtomicBoolean(true)
    private val emitterStateMachine = AcousticEmitterStateMachine()
    /**
     * Its timeout comes from the payload, and the wait is reset whenever the emitter is replaced.
     */
    private val sourceWait = AcousticSourceWait(payload.sourceTimeout)
    /**
     * A fixed Sound with volume, pitch and weight 1, streamed and not preloaded; its attenuation
     * distance is the initial range rounded up and at least 1, so 16.2 gives 17 and 0 gives 1.
     */
    private val dummySound: Sound = Sound(
        soundId,
        ConstantFloat.of(1.0F),
        ConstantFloat.of(1.0F),
        1,
        Sound.Type.FILE,
        true,
        false,
        ceil(attenuationDistance).toInt().coerceAtLeast(1),
    )

    /**
     * The instance starts listener-relative with no attenuation; refreshEmitter later overwrites
     * the position, relative and attenuation from the emitter.
     */
    init {
        looping = false
        volume = volumeTransition.current
        pitch = pitchTransition.current
        delay = 0
        relative = true
        attenuation = SoundInstance.Attenuation.NONE
        initSoundField(dummySound)
    }

    /**
     * Both flags are passed as true, the same as an update that sets loop count and fade-in, so a
     * newly attached stream gets the full settings.
     */
    fun attachStream(stream: OpenALAcousticStream): Boolean {
        val attached = synchronized(lifecycleLock) {
            if (disposed) return@synchronized false
            this.stream = stream
            stream.updatePlaybackSettings(playbackSettings, true, true)
            streamReady = true
            true
        }
        // A stream that arrives after disposal is closed here, outside the lock, and reported as
        // not attached.
        if (!attached) {
            stream.close()
            return false
        }
        return true
    }

    /**
     * Every update field is optional, and null leaves the current value. The result reports
     * whether music blocking or priority changed: a priority change from 0 to 2, for example,
     * flips blocksMinecraftMusic and gives true.
     */
    internal fun applyUpdate(update: UpdateAcousticSoundPayload): AcousticSoundUpdateImpact {
        val blockedMinecraftMusicBefore = blocksMinecraftMusic
        val priorityBefore = priority
        applyPlaybackUpdate(update)
        update.range?.let {
            val nextRange = soundRange(it)
            if (attenuationDistance != nextRange) {
                attenuationDistance = nextRange
                channelStateDirty.set(true)
            }
        }
        update.emitter?.let(::replaceEmitter)
        update.exclusive?.let { exclusive = it }
        update.priority?.let { priority = soundPriority(it) }
        update.priorityFadeOut?.let { priorityFadeOutSeconds = nonNegativeSeconds(it) }
        update.volume?.let {
            volumeTransition.update(playbackVolume(it.value), nonNegativeSeconds(it.transition))
        }
        update.pitch?.let {
            pitchTransition.update(playbackPitch(it.value), nonNegativeSeconds(it.transition))
        }
        return AcousticSoundUpdateImpact(
            musicArbitrationChanged = blockedMinecraftMusicBefore != blocksMinecraftMusic || priorityBefore != priority,
        )
    }

    /**
     * A duration of zero ticks stops and finishes at once. Otherwise the volume falls linearly
     * from its current value, and a second call restarts the fade from wherever it is.
     */
    fun beginFadeOut(seconds: Float) {
        val ticks = durationTicks(seconds)
        if (ticks == 0) {
            stopSound()
            finishOnce()
            return
        }

        stopFadeElapsedTicks = 0
        stopFadeTicks = ticks
        stopFadeStartVolume = volume
    }

    /**
     * Does not advance the source timeout, so it can be called without using up waiting time.
     */
    fun resolveStartState(): AcousticSoundStartState = evaluateStartState(advanceTimeout = false)

    fun onStreamFailed() {
        streamFailed = true
    }

    /**
     * Advances the source timeout, so each call uses up waiting time.
     */
    fun tickStartState(): AcousticSoundStartState = evaluateStartState(advanceTimeout = true)

    /**
     * Pending and TemporarilyUnavailable stay PENDING only until sourceWait expires, and then the
     * sound is dropped.
     */
    private fun evaluateStartState(advanceTimeout: Boolean): AcousticSoundStartState {
        if (isStopped) return AcousticSoundStartState.REMOVED
        return when (refreshEmitter()) {
            AcousticEmitterState.Relative, is AcousticEmitterState.Available -> AcousticSoundStartState.READY
            AcousticEmitterState.Pending,
            AcousticEmitterState.TemporarilyUnavailable -> {
                if (sourceWait.hasExpired(advanceTimeout)) AcousticSoundStartState.REMOVED
                else AcousticSoundStartState.PENDING
            }
            AcousticEmitterState.Removed -> AcousticSoundStartState.REMOVED
        }
    }

    fun markStarted() {
        hasStarted = true
    }

    /**
     * Only runs after start; an emitter that becomes Removed stops and finishes the sound.
     */
    fun refreshEmitterPosition() {
        if (hasStarted && !isStopped) {
            if (refreshEmitter() == AcousticEmitterState.Removed) {
                stopSound()
                finishOnce()
            }
        }
    }

    fun consumeChannelStateDirty(): Boolean = channelStateDirty.compareAndSet(true, false)

    /**
     * The disposed flag makes this idempotent. The stream is detached under the lock, and the
     * tracker and stream are closed outside it, each in its own try so that one failure does not
     * skip the other.
     */
    fun dispose() {
        val attachedStream = synchronized(lifecycleLock) {
            if (disposed) return
            disposed = true
            streamReady = false
            stream.also { stream = null }
        }
        try {
            emitterTracker.close()
        } catch (e: Throwable) {
            LOGGER.warn("Failed to close acoustic emitter for {}", payload.instanceId, e)
        }
        try {
            attachedStream?.close()
        } catch (e: Throwable) {
            LOGGER.warn("Failed to close acoustic stream for {}", payload.instanceId, e)
        }
    }

    /**
     * Order matters: a stopped sound only finishes, and a failed stream stops before any volume
     * work. A stop fade overrides the volume transition, but the pitch transition keeps running.
     */
    override fun tick() {
        if (isStopped) {
            finishOnce()
            return
        }

        if (streamFailed) {
            stopSound()
            finishOnce()
            return
        }

        if (stopFadeTicks > 0) {
            stopFadeElapsedTicks++
            val progress = stopFadeElapsedTicks.toFloat() / stopFadeTicks
            // For a 20-tick fade from 0.8, after 5 ticks progress is 0.25 and the volume is 0.6.
            volume = (stopFadeStartVolume * (1.0F - progress)).coerceAtLeast(0.0F)
            if (stopFadeElapsedTicks >= stopFadeTicks) {
                stopSound()
                finishOnce()
            }
        } else {
            volume = volumeTransition.tick()
        }
        pitch = pitchTransition.tick()
    }

    /**
     * The events hold only dummySound, so every resolution picks it.
     */
    override fun resolve(manager: SoundManager): WeighedSoundEvents {
        val events = WeighedSoundEvents(soundId, null)
        events.addSound(dummySound)
        initSoundField(dummySound)
        return events
    }

    override fun getSound(): Sound = dummySound

    override fun canStartSilent(): Boolean = true

    /**
     * soundBuffers and looping are ignored; the stream is built on the non-critical IO pool from
     * the sound path and this instance.
     */
    override fun getStream(
        soundBuffers: SoundBufferLibrary,
        sound: Sound,
        looping: Boolean,
    ): CompletableFuture<AudioStream> {
        return CompletableFuture.supplyAsync({
            AcousticClientManager.createOpenALStream(sound.path, this)
        }, Util.nonCriticalIoPool())
    }

    private fun finishOnce() {
        if (finished) return
        finished = true
        AcousticClientManager.onSoundFinished(payload.instanceId, this)
    }

    /**
     * updated returns null for an invalid combination, which is logged and leaves the settings
     * unchanged. The lock keeps the settings swap and the stream push consistent with
     * attachStream.
     */
    private fun applyPlaybackUpdate(update: UpdateAcousticSoundPayload) {
        if (!update.hasPlaybackSettingsUpdate()) return

        val applied = synchronized(lifecycleLock) {
            val nextSettings = playbackSettings.updated(
                loopCount = update.loopCount,
                startOffset = update.startOffset,
                endOffset = update.endOffset,
                fadeIn = update.fadeIn,
                fadeOut = update.fadeOut,
                repeatFadeInOnLoop = update.repeatFadeInOnLoop,
                repeatFadeOutOnLoop = update.repeatFadeOutOnLoop,
            ) ?: return@synchronized false

            playbackSettings = nextSettings
            stream?.updatePlaybackSettings(
                nextSettings,
                update.loopCount != null,
                update.loopCount != null || update.fadeIn != null || update.repeatFadeInOnLoop != null,
            )
            true
        }

        if (!applied) {
            LOGGER.warn(
                "Ignoring invalid acoustic playback update for {}: end offset must be greater than start offset or negative",
                payload.instanceId,
            )
        }
    }

    /**
     * If no tracker can be created, the old emitter stays. Otherwise the timeout and the position
     * warning start fresh, and a started sound is moved at once.
     */
    private fun replaceEmitter(serialized: SerializedAcousticEmitter) {
        val next = AcousticClientEmitters.create(serialized) ?: return
        val previous = emitterTracker
        emitterTracker = next
        sourceWait.reset()
        invalidPositionReported = false
        runCatching { previous.close() }.onFailure {
            LOGGER.warn("Failed to close replaced acoustic emitter for {}", payload.instanceId, it)
        }
        if (hasStarted) refreshEmitterPosition()
    }

    /**
     * An exception or a null sample counts as TemporarilyUnavailable and is logged once until a
     * sample succeeds. The channel fields are written and marked dirty only when the state machine
     * reports a change.
     */
    private fun refreshEmitter(): AcousticEmitterState {
        // A failing emitter is treated as temporarily unavailable.
        val sampled = runCatching {
            requireNotNull(emitterTracker.sample())
        }
        val state = sampled.getOrElse {
            if (!emitterFailureReported) {
                LOGGER.error("Acoustic emitter failed for {}", payload.instanceId, it)
            }
            emitterFailureReported = true
            AcousticEmitterState.TemporarilyUnavailable
        }
        if (sampled.isSuccess) emitterFailureReported = false

        val evaluation = emitterStateMachine.apply(state)
        evaluation.invalidPosition?.let { position ->
            if (!invalidPositionReported) {
                invalidPositionReported = true
                LOGGER.warn("Ignoring non-finite acoustic emitter position for {}: {}", payload.instanceId, position)
            }
        }
        if (evaluation.invalidPosition == null && (state == AcousticEmitterState.Relative || state is AcousticEmitterState.Available)) {
            invalidPositionReported = false
        }
        if (evaluation.channelStateChanged) {
            val channelState = evaluation.channelState
            x = channelState.position.x
            y = channelState.position.y
            z = channelState.position.z
            relative = channelState.relative
            attenuation = if (channelState.attenuated) SoundInstance.Attenuation.LINEAR else SoundInstance.Attenuation.NONE
            channelStateDirty.set(true)
        }
        return evaluation.lifecycle
    }

}
