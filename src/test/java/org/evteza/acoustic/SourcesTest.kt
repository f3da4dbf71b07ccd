/*
 * Checks how each kind of source places the channel: the listener, a fixed point, an entity anchor
 * or attachment point, a named client attachment, and a custom emitter type. play starts a looping
 * sound with its source set by the given builder call. assertAt checks that the channel's position
 * is absolute and within 1e-6 of the expected point. Some positions are read after renderFrame
 * alone, which shows that entity, attachment and custom sources are resampled between ticks.
 * Sources that never resolve, die or are closed are covered too.
 */
package org.evteza.acoustic

import com.mojang.serialization.Codec
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityAttachment
import net.minecraft.world.entity.EntityAttachments
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3
import org.evteza.acoustic.TestGame.channel
import org.evteza.acoustic.TestGame.minecraft
import org.evteza.acoustic.TestGame.ticks
import org.evteza.acoustic.client.AcousticClientManager.isPlaying
import org.evteza.acoustic.client.source.AcousticClientAttachments
import org.evteza.acoustic.client.source.AcousticClientEmitters
import org.evteza.acoustic.client.source.AcousticEmitterState
import org.evteza.acoustic.client.source.AcousticEmitterTracker
import org.evteza.acoustic.client.source.AcousticEmitterTransform
import org.evteza.acoustic.source.AcousticEmitterType
import org.evteza.acoustic.source.AcousticEmitters
import org.evteza.acoustic.source.AcousticEntityAnchor
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SourcesTest {
    private val player = TestGame.player()

    private fun play(source: SoundBuilder.() -> SoundBuilder): String =
        AcousticApi.play(TestGame.TONE, player).loop().source().execute()

    private fun assertAt(x: Double, y: Double, z: Double, id: String) {
        val channel = channel(id)!!
        assertFalse(channel.isRelative)
        channel.position.let { assertArrayEquals(doubleArrayOf(x, y, z), doubleArrayOf(it.x, it.y, it.z), 1e-6) }
    }

    /**
     * Test entities are 2 blocks tall and stand at (10, 0, 0); living makes a LivingEntity, so it
     * can die when its health reaches 0.
     */
    private fun entity(living: Boolean = false, attachments: EntityAttachments = EntityAttachments.builder().build()): Entity =
        (if (living) LivingEntity(TestGame.level, 2f, attachments) else Entity(TestGame.level, 2f, attachments))
            .also { it.setPos(10.0, 0.0, 0.0) }

    @Test
    fun `each source kind places the channel and entity sources follow the entity between frames`() {
        TestGame.reset()
        val seat = EntityAttachments.builder()
            .attach(EntityAttachment.PASSENGER, Vec3(0.0, 0.5, 0.0))
            .attach(EntityAttachment.PASSENGER, Vec3(1.0, 1.5, 0.0)).build()
        val mob = entity(attachments = seat).also { it.setYRot(90f); TestGame.level.addEntity(it) }
        val listener = play { listener() }
        val fixed = play { at(Vec3(1.0, 2.0, 3.0)).range(24f) }
        val feet = play { follow(mob, AcousticEntityAnchor.FEET) }
        val center = play { follow(mob, AcousticEntityAnchor.CENTER) }
        val eyes = play { follow(mob, AcousticEntityAnchor.EYES) }
        val passenger = play { attachTo(mob, EntityAttachment.PASSENGER, 1) }
        ticks(2)

        assertTrue(channel(listener)!!.isRelative)
        // A listener source plays relative to the listener with no attenuation distance.
        assertEquals(0f, channel(listener)!!.attenuationDistance)
        assertAt(1.0, 2.0, 3.0, fixed)
        assertEquals(24f, channel(fixed)!!.attenuationDistance)
        assertAt(10.0, 0.0, 0.0, feet)
        // With no range given, the channel uses 16.
        assertEquals(16f, channel(feet)!!.attenuationDistance)
        assertAt(10.0, 1.0, 0.0, center)
        // The centre is half of the height of 2, and the eyes sit at 1.7, which is 0.85 of that
        // height.
        assertAt(10.0, 1.7, 0.0, eyes)
        // Index 1, turned by the 90 degree view rotation: (1, 1.5, 0) becomes (0, 1.5, 1).
        assertAt(10.0, 1.5, 1.0, passenger)

        mob.setPos(20.0, 4.0, 0.0)
        minecraft.renderFrame(0.5f)
        // The mob moved without a tick, so a frame at partial 0.5 lands halfway from (10, 0, 0) to
        // (20, 4, 0), and the passenger point keeps its turned offset of (0, 1.5, 1).
        assertAt(15.0, 2.0, 0.0, feet)
        assertAt(15.0, 3.5, 1.0, passenger)
        minecraft.renderFrame(1f)
        // At partial 1 the centre reaches the new position plus half the height.
        assertAt(20.0, 5.0, 0.0, center)
        assertTrue(channel(center)!!.framesPlayed > 0)
    }

    @Test
    fun `a killed or dead entity ends the sound and a source never found is dropped after its timeout`() {
        TestGame.reset()
        val killed = entity().also { TestGame.level.addEntity(it) }
        val dying = entity(living = true).also { TestGame.level.addEntity(it) }
        val late = entity()
        val tooLate = entity()
        val killedId = play { follow(killed) }
        val dyingId = play { follow(dying) }
        // late and tooLate are not in the level yet, so their sounds wait; a 0.5 s timeout is 10
        // ticks.
        val lateId = play { follow(late).sourceTimeout(0.5f) }
        val tooLateId = play { follow(tooLate).sourceTimeout(0.5f) }
        ticks(2)
        assertTrue(isPlaying(killedId) && isPlaying(dyingId))
        assertFalse(isPlaying(lateId) || isPlaying(tooLateId))

        killed.kill()
        (dying as LivingEntity).setHealth(0f)
        // A killed entity and a living one at 0 health each end their sound within one frame and
        // one tick, and the engine releases both channels.
        minecraft.renderFrame(1f)
        ticks(1)
        assertFalse(isPlaying(killedId) || isPlaying(dyingId))
        assertNull(channel(killedId))
        assertNull(channel(dyingId))

        // sourceTimeout 0.5 s = 10 ticks: a source found on tick 10 starts; one still missing then is dropped.
        ticks(6)
        // Nine ticks have passed, so late appears just before the tenth.
        TestGame.level.addEntity(late)
        ticks(1)
        assertTrue(isPlaying(lateId))
        // tooLate appears only after tick 10, when its timeout has already dropped the sound.
        TestGame.level.addEntity(tooLate)
        ticks(3)
        assertFalse(isPlaying(tooLateId))
        assertNull(channel(tooLateId))
    }

    @Test
    fun `a named client attachment places the sound until closed or removed`() {
        TestGame.reset()
        val id = ResourceLocation.fromNamespaceAndPath("acoustic_test", "sources_attachment")
        val handle = AcousticClientAttachments.register(id)
        val sound = play { attachTo(id) }
        ticks(2)
        // The attachment is registered but has no position yet, so the sound waits.
        assertFalse(isPlaying(sound))
        handle.update(Vec3(1.0, 2.0, 3.0))
        ticks(1)
        assertAt(1.0, 2.0, 3.0, sound)
        handle.update(Vec3(4.0, 5.0, 6.0))
        // An update takes effect at the next frame, without a tick.
        minecraft.renderFrame(1f)
        assertAt(4.0, 5.0, 6.0, sound)
        handle.markTemporarilyUnavailable()
        minecraft.renderFrame(1f)
        ticks(3)
        // While marked temporarily unavailable, the attachment keeps the sound playing at its last
        // position through frames and ticks.
        assertTrue(isPlaying(sound))
        assertAt(4.0, 5.0, 6.0, sound)
        // The static update by name reaches the same attachment as the handle.
        AcousticClientAttachments.update(id, Vec3(7.0, 8.0, 9.0))
        minecraft.renderFrame(1f)
        assertAt(7.0, 8.0, 9.0, sound)
        // A name can be registered only once while it is live.
        assertThrows(IllegalArgumentException::class.java) { AcousticClientAttachments.register(id) }

        handle.close()
        // A closed handle rejects updates, and the sound ends after the next frame and tick.
        assertThrows(IllegalStateException::class.java) { handle.update(Vec3.ZERO) }
        minecraft.renderFrame(1f)
        ticks(1)
        assertFalse(isPlaying(sound))

        val other = ResourceLocation.fromNamespaceAndPath("acoustic_test", "sources_attachment_removed")
        val removed = AcousticClientAttachments.register(other)
        AcousticClientAttachments.remove(other)
        // Removing by name invalidates the handle just as closing does.
        assertThrows(IllegalStateException::class.java) { removed.update(Vec3.ZERO) }
    }

    @Test
    fun `a custom emitter type drives the channel only when the client registered it`() {
        TestGame.reset()
        val type = AcousticEmitterType(ResourceLocation.fromNamespaceAndPath("acoustic_test", "sources_custom"), Codec.DOUBLE)
        var offset = 0.0
        AcousticClientEmitters.register(type) { data, _ ->
            AcousticEmitterTracker { AcousticEmitterState.Available(AcousticEmitterTransform(Vec3(data + offset, 0.0, 0.0))) }
        }
        val unknown = AcousticEmitterType(ResourceLocation.fromNamespaceAndPath("acoustic_test", "sources_unknown"), Codec.DOUBLE)
        val custom = play { source(AcousticEmitters.custom(type, 3.5)) }
        // A type with no client factory cannot be tracked, so its sound is dropped and never gets
        // a channel.
        val dropped = play { source(AcousticEmitters.custom(unknown, 3.5)) }
        ticks(2)
        assertAt(3.5, 0.0, 0.0, custom)
        offset = 2.0
        minecraft.renderFrame(1f)
        assertAt(5.5, 0.0, 0.0, custom)
        assertFalse(isPlaying(dropped))
        assertNull(channel(dropped))
    }
}
