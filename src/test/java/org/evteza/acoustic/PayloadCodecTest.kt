/*
 * Round-trips each clientbound acoustic payload through its stream codec and checks that decoding
 * yields an equal value. The play payload carries a serialized entity-attachment emitter. The
 * update payload is tried once with every optional field null and once with every field set, that
 * time carrying a fixed-position emitter.
 */
package org.evteza.acoustic

import io.netty.buffer.Unpooled
import net.minecraft.core.RegistryAccess
import net.minecraft.nbt.NbtOps
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityAttachment
import net.minecraft.world.entity.EntityAttachments
import org.evteza.acoustic.source.AcousticEmitters
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PayloadCodecTest {
    private fun <T> roundTrip(codec: StreamCodec<RegistryFriendlyByteBuf, T>, value: T) {
        val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY)
        codec.encode(buf, value)
        assertEquals(value, codec.decode(buf))
        // Nothing may be left unread, so the decoder has to consume exactly the bytes the encoder
        // wrote.
        assertEquals(0, buf.readableBytes())
    }

    @Test
    fun `each payload keeps every field through its codec`() {
        TestGame.reset()
        // The emitter is built from an entity in the test level that has no attachment points.
        val entity = Entity(TestGame.level, 1.8f, EntityAttachments.builder().build())
        val attached = AcousticEmitters.entityAttachment(entity, EntityAttachment.PASSENGER, 1).serialize(NbtOps.INSTANCE)
        roundTrip(
            PlayAcousticSoundPayload.CODEC,
            PlayAcousticSoundPayload("p", TestGame.TONE, 3, 0.25f, 1.5f, 0.7f, 1.3f, 0.2f, 0.4f, true, 5, 2.5f, false, false, attached, 32f, 4f),
        )
        roundTrip(StopAcousticSoundPayload.CODEC, StopAcousticSoundPayload("s", 1.25f))
        // All ten optional fields are null, so the codec must encode absence for each one.
        roundTrip(UpdateAcousticSoundPayload.CODEC, UpdateAcousticSoundPayload("u", null, null, null, null, null, null, null, null, null, null))
        roundTrip(
            UpdateAcousticSoundPayload.CODEC,
            UpdateAcousticSoundPayload(
                "v", 2, 0.5f, 1.75f, AcousticFloatUpdate(0.3f, 1.1f), AcousticFloatUpdate(1.6f, 0.9f), 0.1f, 0.6f, false, 7, 3f,
                false, true, AcousticEmitters.at(1.0, 2.0, 3.0).serialize(NbtOps.INSTANCE), 24f,
            ),
        )
    }
}
