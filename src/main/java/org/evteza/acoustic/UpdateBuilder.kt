/*
 * Collects optional changes for a sound instance identified by instanceId and sends them to a list
 * of server players as one network payload. Each fluent method validates its argument through
 * shared helpers, stores it in a nullable field and returns the builder, so calls can be chained
 * in any order. A field never set stays null and goes into the payload as null. execute() reads
 * all fields once, checks the start/end pair and sends the same payload object to each distinct
 * player.
 */
package org.evteza.acoustic

import net.minecraft.nbt.NbtOps
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.PacketDistributor
import org.evteza.acoustic.source.AcousticEmitter

class UpdateBuilder internal constructor(
    val instanceId: String,
    val players: List<ServerPlayer>,
) : AcousticSourceBuilder<UpdateBuilder>() {
    override val sourceBuilder: UpdateBuilder
        get() = this

    /**
     * Overrides of AcousticSourceBuilder hooks; they write into this class's emitter and range
     * fields, which execute() copies into the payload.
     */
    override fun assignEmitter(value: AcousticEmitter<*>) {
        emitter = value
    }

    override fun assignRange(value: Float) {
        range = value
    }

    fun loop(): UpdateBuilder {
        // Stores 0, unlike once(), which stores 1; the counted overload instead passes its
        // argument through soundLoopCount.
        loopCount = 0
        return this
    }

    fun loop(times: Int): UpdateBuilder {
        loopCount = soundLoopCount(times)
        return this
    }

    fun once(): UpdateBuilder {
        loopCount = 1
        return this
    }

    fun start(seconds: Float): UpdateBuilder {
        startOffset = nonNegativeSeconds(seconds)
        return this
    }

    fun end(seconds: Float): UpdateBuilder {
        endOffset = endOffsetSeconds(seconds)
        return this
    }

    @JvmOverloads
    fun volume(v: Float, transition: Float = 0f): UpdateBuilder {
        volume = AcousticFloatUpdate(
            value = playbackVolume(v),
            transition = nonNegativeSeconds(transition),
        )
        return this
    }

    @JvmOverloads
    fun pitch(p: Float, transition: Float = 0f): UpdateBuilder {
        pitch = AcousticFloatUpdate(
            value = playbackPitch(p),
            transition = nonNegativeSeconds(transition),
        )
        return this
    }

    /**
     * Leaves fadeInRepeatsOnLoop as it was, so a flag set by an earlier two-argument call is still
     * sent.
     */
    fun fadeIn(seconds: Float): UpdateBuilder {
        fadeIn = nonNegativeSeconds(seconds)
        return this
    }

    fun fadeIn(seconds: Float, repeatOnLoop: Boolean): UpdateBuilder {
        fadeIn = nonNegativeSeconds(seconds)
        fadeInRepeatsOnLoop = repeatOnLoop
        return this
    }

    /**
     * Like fadeIn(seconds), this keeps any fadeOutRepeatsOnLoop value set earlier.
     */
    fun fadeOut(seconds: Float): UpdateBuilder {
        fadeOut = nonNegativeSeconds(seconds)
        return this
    }

    fun fadeOut(seconds: Float, repeatOnLoop: Boolean): UpdateBuilder {
        fadeOut = nonNegativeSeconds(seconds)
        fadeOutRepeatsOnLoop = repeatOnLoop
        return this
    }

    @JvmOverloads
    fun exclusive(enabled: Boolean = true): UpdateBuilder {
        exclusive = enabled
        return this
    }

    fun priority(value: Int): UpdateBuilder {
        priority = soundPriority(value)
        return this
    }

    fun priorityFadeOut(seconds: Float): UpdateBuilder {
        priorityFadeOut = nonNegativeSeconds(seconds)
        return this
    }

    fun execute() {
        val updateStart = startOffset
        val updateEnd = endOffset
        // Passes when either offset is unset, or end is negative or greater than start. With start
        // 2: end 1 or 2 fails with IllegalArgumentException, end -1 or 3 passes.
        require(updateStart == null || updateEnd == null || updateEnd !in 0f..updateStart) {
            "endOffset must be greater than startOffset or negative for EOF"
        }

        // Players with the same uuid get one packet. An empty list returns before any
        // serialization or send.
        val uniquePlayers = players.distinctBy { it.uuid }
        if (uniquePlayers.isEmpty()) return

        // The first player's registry access builds the NBT context that serializes the emitter.
        // All players then receive that one serialized form.
        val operations = uniquePlayers.first().registryAccess().createSerializationContext(NbtOps.INSTANCE)
        val payload = UpdateAcousticSoundPayload(
            instanceId = instanceId,
            loopCount = loopCount,
            startOffset = startOffset,
            endOffset = endOffset,
            volume = volume,
            pitch = pitch,
            fadeIn = fadeIn,
            fadeOut = fadeOut,
            exclusive = exclusive,
            priority = priority,
            priorityFadeOut = priorityFadeOut,
            repeatFadeInOnLoop = fadeInRepeatsOnLoop,
            repeatFadeOutOnLoop = fadeOutRepeatsOnLoop,
            emitter = emitter?.serialize(operations),
            range = range,
        )

        uniquePlayers.forEach { player ->
            PacketDistributor.sendToPlayer(player, payload)
        }
    }

    /**
     * Public getters with private setters: outside code can read the values but can change them
     * only through the builder methods.
     */
    var loopCount: Int? = null
        private set

    var startOffset: Float? = null
        private set

    var endOffset: Float? = null
        private set

    var volume: AcousticFloatUpdate? = null
        private set

    var pitch: AcousticFloatUpdate? = null
        private set

    var fadeIn: Float? = null
        private set

    var fadeOut: Float? = null
        private set

    var fadeInRepeatsOnLoop: Boolean? = null
        private set

    var fadeOutRepeatsOnLoop: Boolean? = null
        private set

    var exclusive: Boolean? = null
        private set

    var priority: Int? = null
        private set

    var priorityFadeOut: Float? = null
        private set

    var emitter: AcousticEmitter<*>? = null
        private set

    var range: Float? = null
        private set

}
