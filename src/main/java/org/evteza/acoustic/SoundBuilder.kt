/*
 * Collects playback settings for one sound and a list of target players, then sends them all as
 * one PlayAcousticSoundPayload. Each option method passes its argument through a helper, stores
 * the result in a field that only this class can write, and returns the same builder for chaining.
 * The emitter and range arrive through the AcousticSourceBuilder hooks. Call execute last, because
 * it builds the packet from whatever the fields hold at that moment.
 */
package org.evteza.acoustic

import java.util.UUID
import java.util.function.Predicate

import net.minecraft.nbt.NbtOps
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.PacketDistributor

import org.evteza.acoustic.source.AcousticEmitter
import org.evteza.acoustic.source.AcousticEmitters

/**
 * Chainable sound-instance options.
 */
class SoundBuilder internal constructor(
    val sound: ResourceLocation,
    val players: List<ServerPlayer>,
) : AcousticSourceBuilder<SoundBuilder>() {
    var loopCount: Int = 1
        private set
    var startOffset: Float = 0.0f
        private set
    /**
     * A negative value passes the check in execute and, per that check's message, means play to
     * the end of the file.
     */
    var endOffset: Float = -1.0f
        private set
    var volume: Float = 1.0f
        private set
    var pitch: Float = 1.0f
        private set
    var fadeIn: Float = 0.0f
        private set
    var fadeOut: Float = 0.0f
        private set
    var fadeInRepeatsOnLoop: Boolean = true
        private set
    var fadeOutRepeatsOnLoop: Boolean = true
        private set
    var exclusive: Boolean = false
        private set
    var priority: Int = 0
        private set
    var priorityFadeOut: Float = 1.0f
        private set
    var emitter: AcousticEmitter<*> = AcousticEmitters.listener()
        private set
    var range: Float = DEFAULT_SOUND_RANGE
        private set
    var sourceResolveTimeout: Float = DEFAULT_SOURCE_TIMEOUT
        private set
    /**
     * Each builder gets a new random id unless withId replaces it. execute returns this id, and it
     * is the string a StopAcousticSoundPayload carries to name the instance.
     */
    var instanceId: String = UUID.randomUUID().toString()
        private set
    /**
     * When this is null, every distinct target player gets the sound.
     */
    private var condition: ((ServerPlayer) -> Boolean)? = null

    /**
     * Gives the generic base class this instance typed as SoundBuilder.
     */
    override val sourceBuilder: SoundBuilder
        get() = this

    override fun assignEmitter(value: AcousticEmitter<*>) {
        emitter = value
    }

    override fun assignRange(value: Float) {
        range = value
    }

    // A loop count of 0 means the sound repeats indefinitely.
    fun loop(): SoundBuilder {
        loopCount = 0
        return this
    }

    fun loop(times: Int): SoundBuilder {
        loopCount = soundLoopCount(times)
        return this
    }

    fun once(): SoundBuilder {
        loopCount = 1
        return this
    }

    fun start(seconds: Float): SoundBuilder {
        startOffset = nonNegativeSeconds(seconds)
        return this
    }

    fun end(seconds: Float): SoundBuilder {
        endOffset = endOffsetSeconds(seconds)
        return this
    }

    fun volume(v: Float): SoundBuilder {
        volume = playbackVolume(v)
        return this
    }

    fun pitch(p: Float): SoundBuilder {
        pitch = playbackPitch(p)
        return this
    }

    fun fadeIn(seconds: Float): SoundBuilder {
        fadeIn = nonNegativeSeconds(seconds)
        return this
    }

    /**
     * Delegates to the one-argument overload so the same seconds conversion applies.
     */
    fun fadeIn(seconds: Float, repeatOnLoop: Boolean): SoundBuilder {
        fadeIn(seconds)
        fadeInRepeatsOnLoop = repeatOnLoop
        return this
    }

    fun fadeOut(seconds: Float): SoundBuilder {
        fadeOut = nonNegativeSeconds(seconds)
        return this
    }

    fun fadeOut(seconds: Float, repeatOnLoop: Boolean): SoundBuilder {
        fadeOut(seconds)
        fadeOutRepeatsOnLoop = repeatOnLoop
        return this
    }

    /**
     * Java callers also get a no-argument exclusive() that turns the option on.
     */
    @JvmOverloads
    fun exclusive(enabled: Boolean = true): SoundBuilder {
        exclusive = enabled
        return this
    }

    fun priority(value: Int): SoundBuilder {
        priority = soundPriority(value)
        return this
    }

    fun priorityFadeOut(seconds: Float): SoundBuilder {
        priorityFadeOut = nonNegativeSeconds(seconds)
        return this
    }

    fun sourceTimeout(seconds: Float): SoundBuilder {
        sourceResolveTimeout = emitterResolveTimeout(seconds)
        return this
    }

    fun withId(id: String): SoundBuilder {
        instanceId = id
        return this
    }

    fun condition(predicate: (ServerPlayer) -> Boolean): SoundBuilder {
        condition = predicate
        return this
    }

    /**
     * Java callers see this as condition, while Kotlin callers use the lambda overload.
     */
    @JvmName("condition")
    fun conditionPredicate(predicate: Predicate<ServerPlayer>): SoundBuilder {
        condition = predicate::test
        return this
    }

    fun execute(): String {
        // A negative end, or one greater than start, passes. For example, with start 2.0, an end
        // of 1.5 or 2.0 throws, while 3.0 or -1.0 is accepted.
        require(endOffset !in 0.0f..startOffset) { "endOffset must be greater than startOffset or negative for EOF" }
        // Duplicates are removed before filtering, so the predicate runs once per player and no
        // one gets two packets. For example, [A, B, A] becomes [A, B].
        val uniquePlayers = players.distinctBy { it.uuid }
        val filtered = condition?.let { shouldPlay -> uniquePlayers.filter(shouldPlay) } ?: uniquePlayers
        // When no player remains, nothing is sent, but the id is still returned.
        if (filtered.isEmpty()) return instanceId
        // The serialization context comes from the first remaining player, and the emitter is
        // serialized only once for all recipients.
        val serializationOps = filtered.first().registryAccess().createSerializationContext(NbtOps.INSTANCE)
        val payload = PlayAcousticSoundPayload(
            instanceId, sound, loopCount, startOffset, endOffset, volume, pitch, fadeIn, fadeOut,
            exclusive, priority, priorityFadeOut, fadeInRepeatsOnLoop, fadeOutRepeatsOnLoop,
            emitter.serialize(serializationOps), range, sourceResolveTimeout,
        )
        // The same payload instance goes to every remaining player.
        filtered.forEach { PacketDistributor.sendToPlayer(it, payload) }
        return instanceId
    }
}
