/*
 * Carries a sound instance id and a fade-out time in seconds to the client, to stop a sound that
 * was started earlier. The codec writes the id as a UTF string and then the fade-out as a float,
 * and decode reads them back in that same order.
 */
package org.evteza.acoustic

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/**
 * Packet used to stop a previously started sound.
 */
data class StopAcousticSoundPayload(val instanceId: String, val fadeOut: Float) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<StopAcousticSoundPayload> = ID

    companion object {
        val ID: CustomPacketPayload.Type<StopAcousticSoundPayload> =
            CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("acoustic", "stop_sound"))

        /**
         * encode and decode must keep the same field order, or the id and the float would be read
         * from the wrong bytes.
         */
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, StopAcousticSoundPayload> = object : StreamCodec<RegistryFriendlyByteBuf, StopAcousticSoundPayload> {
            override fun decode(buf: RegistryFriendlyByteBuf): StopAcousticSoundPayload =
                StopAcousticSoundPayload(buf.readUtf(), buf.readFloat())

            override fun encode(buf: RegistryFriendlyByteBuf, v: StopAcousticSoundPayload) {
                buf.writeUtf(v.instanceId)
                buf.writeFloat(v.fadeOut)
            }
        }
    }
}
