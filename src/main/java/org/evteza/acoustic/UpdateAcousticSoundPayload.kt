/*
 * Sends a partial update for an existing playback instance, identified by instanceId, where each
 * other field is nullable and a null field counts as not sent. The companion supplies the
 * payload's type id and a hand-written stream codec. The codec's encode and decode must handle the
 * fields in the same order, because the buffer carries only values and no field names.
 */
package org.evteza.acoustic

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import org.evteza.acoustic.source.SerializedAcousticEmitter

/**
 * Update for runtime settings on an existing playback instance.
 *
 * Volume/pitch updates are wrapped in [AcousticFloatUpdate].
 */
data class UpdateAcousticSoundPayload(
    val instanceId: String,
    val loopCount: Int?,
    val startOffset: Float?,
    val endOffset: Float?,
    val volume: AcousticFloatUpdate?,
    val pitch: AcousticFloatUpdate?,
    val fadeIn: Float?,
    val fadeOut: Float?,
    val exclusive: Boolean?,
    val priority: Int?,
    val priorityFadeOut: Float?,
    val repeatFadeInOnLoop: Boolean? = null,
    val repeatFadeOutOnLoop: Boolean? = null,
    val emitter: SerializedAcousticEmitter? = null,
    val range: Float? = null
) : CustomPacketPayload {
    /**
     * True when any loop, offset or fade field is non-null. Volume, pitch, exclusive, priority,
     * priorityFadeOut, emitter and range are not checked, so a payload that sets only volume
     * returns false here.
     */
    fun hasPlaybackSettingsUpdate(): Boolean =
        loopCount != null || startOffset != null || endOffset != null || fadeIn != null || fadeOut != null || repeatFadeInOnLoop != null || repeatFadeOutOnLoop != null

    override fun type(): CustomPacketPayload.Type<UpdateAcousticSoundPayload> = ID

    companion object {
        /**
         * The namespaced id "acoustic:update_sound" is what marks this payload type on the
         * network.
         */
        val ID: CustomPacketPayload.Type<UpdateAcousticSoundPayload> = CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("acoustic", "update_sound"))

        val CODEC: StreamCodec<RegistryFriendlyByteBuf, UpdateAcousticSoundPayload> = object : StreamCodec<RegistryFriendlyByteBuf, UpdateAcousticSoundPayload> {
            // Fields are read by position. If one is reordered or removed here but not in encode,
            // every later value is read from the wrong bytes.
            override fun decode(buf: RegistryFriendlyByteBuf): UpdateAcousticSoundPayload = UpdateAcousticSoundPayload(
                instanceId = buf.readUtf(),
                loopCount = buf.readNullableInt(),
                startOffset = buf.readNullableFloat(),
                endOffset = buf.readNullableFloat(),
                volume = buf.readNullableFloatUpdate(),
                pitch = buf.readNullableFloatUpdate(),
                fadeIn = buf.readNullableFloat(),
                fadeOut = buf.readNullableFloat(),
                exclusive = buf.readNullableBoolean(),
                priority = buf.readNullableInt(),
                priorityFadeOut = buf.readNullableFloat(),
                repeatFadeInOnLoop = buf.readNullableBoolean(),
                repeatFadeOutOnLoop = buf.readNullableBoolean(),
                emitter = buf.readNullableSerializedEmitter(),
                range = buf.readNullableFloat(),
            )

            override fun encode(buf: RegistryFriendlyByteBuf, v: UpdateAcousticSoundPayload) {
                // instanceId is the only field written without a nullable wrapper, so it must
                // always be present.
                buf.writeUtf(v.instanceId)
                buf.writeNullableInt(v.loopCount)
                buf.writeNullableFloat(v.startOffset)
                buf.writeNullableFloat(v.endOffset)
                buf.writeNullableFloatUpdate(v.volume)
                buf.writeNullableFloatUpdate(v.pitch)
                buf.writeNullableFloat(v.fadeIn)
                buf.writeNullableFloat(v.fadeOut)
                buf.writeNullableBoolean(v.exclusive)
                buf.writeNullableInt(v.priority)
                buf.writeNullableFloat(v.priorityFadeOut)
                buf.writeNullableBoolean(v.repeatFadeInOnLoop)
                buf.writeNullableBoolean(v.repeatFadeOutOnLoop)
                // Emitter and range come last. Any new field has to be added at the same position
                // in both encode and decode.
                buf.writeNullableSerializedEmitter(v.emitter)
                buf.writeNullableFloat(v.range)
            }
        }
    }
}
