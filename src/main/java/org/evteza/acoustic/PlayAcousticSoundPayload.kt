/*
 * Carries the settings for starting one acoustic sound on a client and defines how they cross the
 * network. The CODEC writes every field in a fixed order and reads them back in that same order.
 * The emitter goes through the serialized-emitter buffer helpers. ModEvents registers ID and
 * CODEC, and the client passes decoded payloads to AcousticClientManager.handlePlaySound.
 */
package org.evteza.acoustic

import net.minecraft.nbt.NbtOps
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import org.evteza.acoustic.source.AcousticEmitters
import org.evteza.acoustic.source.SerializedAcousticEmitter

/**
 * The last five parameters have defaults: both loop fade repeats are on, the emitter is a
 * serialized listener emitter, and range and timeout use DEFAULT_SOUND_RANGE and
 * DEFAULT_SOURCE_TIMEOUT. The codec still writes all of them, so the wire layout does not depend
 * on which were passed.
 */
data class PlayAcousticSoundPayload(
    val instanceId: String,
    val location: ResourceLocation,
    val loopCount: Int,
    val startOffset: Float,
    val endOffset: Float,
    val volume: Float,
    val pitch: Float,
    val fadeIn: Float,
    val fadeOut: Float,
    val exclusive: Boolean,
    val priority: Int,
    val priorityFadeOut: Float,
    val repeatFadeInOnLoop: Boolean = true,
    val repeatFadeOutOnLoop: Boolean = true,
    val emitter: SerializedAcousticEmitter = AcousticEmitters.listener().serialize(NbtOps.INSTANCE),
    val range: Float = DEFAULT_SOUND_RANGE,
    val sourceTimeout: Float = DEFAULT_SOURCE_TIMEOUT
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<PlayAcousticSoundPayload> {
        return ID
    }

    companion object {
        /**
         * acoustic:play_sound names this packet type on the wire, and type() returns it.
         */
        val ID: CustomPacketPayload.Type<PlayAcousticSoundPayload> =
            CustomPacketPayload.Type<PlayAcousticSoundPayload>(
                ResourceLocation.fromNamespaceAndPath(
                    "acoustic",
                    "play_sound"
                )
            )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, PlayAcousticSoundPayload> = object : StreamCodec<RegistryFriendlyByteBuf, PlayAcousticSoundPayload> {
            // Reads in exactly the order encode writes: string, resource location, int, six
            // floats, boolean, int, float, two booleans, emitter, then two floats. Arguments are
            // positional, so this order must also match the constructor's parameter order, or
            // values land in the wrong fields.
            override fun decode(buf: RegistryFriendlyByteBuf): PlayAcousticSoundPayload {
                return PlayAcousticSoundPayload(
                    buf.readUtf(),
                    buf.readResourceLocation(),
                    buf.readInt(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readSerializedEmitter(),
                    buf.readFloat(),
                    buf.readFloat()
                )
            }

            override fun encode(buf: RegistryFriendlyByteBuf, v: PlayAcousticSoundPayload) {
                buf.writeUtf(v.instanceId)
                buf.writeResourceLocation(v.location)
                buf.writeInt(v.loopCount)
                buf.writeFloat(v.startOffset)
                buf.writeFloat(v.endOffset)
                buf.writeFloat(v.volume)
                buf.writeFloat(v.pitch)
                buf.writeFloat(v.fadeIn)
                buf.writeFloat(v.fadeOut)
                buf.writeBoolean(v.exclusive)
                buf.writeInt(v.priority)
                buf.writeFloat(v.priorityFadeOut)
                buf.writeBoolean(v.repeatFadeInOnLoop)
                buf.writeBoolean(v.repeatFadeOutOnLoop)
                // The emitter sits mid-stream, so its encoding must take up exactly the bytes
                // readSerializedEmitter consumes, or the trailing range and timeout are misread.
                buf.writeSerializedEmitter(v.emitter)
                buf.writeFloat(v.range)
                buf.writeFloat(v.sourceTimeout)
            }
        }
    }
}
