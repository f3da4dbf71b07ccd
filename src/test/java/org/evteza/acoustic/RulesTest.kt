/*
 * Checks the rules beneath client playback one at a time: emitter decoding, settings updates, fade
 * factors along a timeline, loop counting, music arbitration, fade shortening, and turning seconds
 * into ticks. Each rule gets small hand-picked inputs whose expected results can be traced by
 * hand.
 */
package org.evteza.acoustic

import com.mojang.serialization.Codec
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.IntTag
import net.minecraft.nbt.NbtOps
import net.minecraft.nbt.StringTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityAttachment
import net.minecraft.world.entity.EntityAttachments
import org.evteza.acoustic.client.AcousticFadeState
import org.evteza.acoustic.client.AcousticLoopState
import org.evteza.acoustic.client.AcousticMusicArbitration.planIncoming
import org.evteza.acoustic.client.AcousticMusicArbitration.planUpdate
import org.evteza.acoustic.client.AcousticMusicDecision
import org.evteza.acoustic.client.AcousticMusicState
import org.evteza.acoustic.client.AcousticPlaybackTimeline
import org.evteza.acoustic.client.source.AcousticClientEmitters
import org.evteza.acoustic.client.source.AcousticEmitterState
import org.evteza.acoustic.client.source.AcousticEmitterTracker
import org.evteza.acoustic.source.AcousticEmitterType
import org.evteza.acoustic.source.AcousticEmitters
import org.evteza.acoustic.source.AcousticEntityAnchor
import org.evteza.acoustic.source.SerializedAcousticEmitter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RulesTest {
    @Test
    fun `emitter data that does not decode gives no tracker`() {
        TestGame.reset()
        val entity = Entity(TestGame.level, 1.8f, EntityAttachments.builder().build())
        val good = AcousticEmitters.entityAttachment(entity, EntityAttachment.PASSENGER, 1).serialize(NbtOps.INSTANCE)
        // Deep-copies the serialized tag and overwrites one key inside its nested data compound,
        // so the valid encoding stays unchanged for the next edit.
        fun edited(key: String, value: net.minecraft.nbt.Tag, from: SerializedAcousticEmitter = good) =
            AcousticClientEmitters.create(from.copy(data = from.data.copy().also { (it.get("data") as CompoundTag).put(key, value) }))
        assertNotNull(AcousticClientEmitters.create(good))
        // A negative index, an unknown attachment name and an entity given as a compound each make
        // decoding fail, and create then returns null.
        assertNull(edited("index", IntTag.valueOf(-1)))
        assertNull(edited("attachment", StringTag.valueOf("wing")))
        assertNull(edited("entity", CompoundTag().also { it.put("id", IntTag.valueOf(entity.id)) }))
        val byAnchor = AcousticEmitters.entity(entity, AcousticEntityAnchor.EYES).serialize(NbtOps.INSTANCE)
        assertNotNull(AcousticClientEmitters.create(byAnchor))
        // Writing EYES as a plain string breaks decoding, so the anchor is not stored in that
        // form.
        assertNull(edited("anchor", StringTag.valueOf("EYES"), byAnchor))
        assertNull(AcousticClientEmitters.create(SerializedAcousticEmitter(ResourceLocation.fromNamespaceAndPath("acoustic_test", "unknown"), CompoundTag())))

        val type = AcousticEmitterType(ResourceLocation.fromNamespaceAndPath("acoustic_test", "rules_int"), Codec.INT)
        val seen = mutableListOf<Int>()
        // The factory records each value it gets; below, this shows that data failing the INT
        // codec never reaches it.
        AcousticClientEmitters.register(type) { data, _ -> seen += data; AcousticEmitterTracker { AcousticEmitterState.Pending } }
        val custom = AcousticEmitters.custom(type, 4).serialize(NbtOps.INSTANCE)
        assertEquals(AcousticEmitterState.Pending, AcousticClientEmitters.create(custom)?.sample())
        assertNull(AcousticClientEmitters.create(custom.copy(data = CompoundTag().also { it.put("data", StringTag.valueOf("x")) })))
        assertEquals(listOf(4), seen)
    }

    @Test
    fun `a settings update with end in 0 to start is refused`() {
        TestGame.reset()
        val s = AcousticPlaybackSettings(2, 1f, 3f, 0.5f, 0.5f, false, true)
        // These checks bear out a window of 1 s to 3 s. An end of 0.5 or 1 falls at or before the
        // start, and a start of 3 is not before the end, so each update is refused.
        assertNull(s.updated(endOffset = 0.5f))
        assertNull(s.updated(endOffset = 1f))
        assertNull(s.updated(startOffset = 3f))
        // Any negative end is stored as -1, and an update with no arguments yields an equal value.
        assertEquals(-1f, s.updated(endOffset = -5f)?.endOffset)
        assertEquals(s, s.updated())
    }

    @Test
    fun `the timeline fades at the segment edges and outside gives 0`() {
        TestGame.reset()
        // 10 samples a second: segment 10..29, fades of 4 samples.
        val t = AcousticPlaybackTimeline(10, 100, 1f, 3f, 0.4f, 0.4f)
        // The fade-in counts from the first sample, so 12 gives (12 - 10) / 4 = 0.5. The fade-out
        // counts to the last sample, 29, so 26 gives (29 - 26) / 4 = 0.75. Samples 9 and 30 lie
        // outside and give 0.
        assertEquals(listOf(0f, 0f, 0.5f, 1f, 1f, 0.75f, 0f, 0f), listOf(9, 10, 12, 14, 25, 26, 29, 30).map { t.volumeFactor(it) })
        val once = AcousticPlaybackTimeline(10, 100, 1f, 3f, 0.4f, 0.4f, repeatFadeInOnLoop = false, repeatFadeOutOnLoop = false)
        // With repeats off, only loop 0 fades in and only a segment flagged final fades out;
        // otherwise the same samples give 1.
        assertEquals(0.5f, once.volumeFactor(12, 0, false))
        assertEquals(1f, once.volumeFactor(12, 1, false))
        assertEquals(1f, once.volumeFactor(26, 1, false))
        assertEquals(0.75f, once.volumeFactor(26, 1, true))
    }

    @Test
    fun `the loop counter restarts loopCount - 1 times, 0 forever, negative once`() {
        TestGame.reset()
        val three = AcousticLoopState(3)
        assertEquals(
            listOf(false to true, false to true, true to false, true to false),
            List(4) { three.isFinalSegment to three.shouldRestart() },
        )
        assertEquals(2, three.completedRestarts)
        val forever = AcousticLoopState(0)
        assertTrue((1..1000).all { forever.shouldRestart() })
        assertFalse(forever.isFinalSegment)
        val negative = AcousticLoopState(-2)
        assertTrue(negative.isFinalSegment)
        assertFalse(negative.shouldRestart())
    }

    @Test
    fun `music arbitration refuses a tie and lets the higher priority fade the lower`() {
        TestGame.reset()
        val active = listOf(AcousticMusicState("a", true, 2), AcousticMusicState("b", true, 0), AcousticMusicState("c", false, 0))
        // A newcomer of priority 2 ties with a and is refused. Priority 3 with the flag set is
        // admitted and fades a and b, but not c, whose flag is false. Priority 0 without the flag
        // is admitted and fades nothing.
        assertEquals(AcousticMusicDecision(false, emptySet()), planIncoming(active, false, 2))
        assertEquals(AcousticMusicDecision(true, setOf("a", "b")), planIncoming(active, true, 3))
        assertEquals(AcousticMusicDecision(true, emptySet()), planIncoming(active, false, 0))
        // When an update lowers a to 1, it still outranks b at 0, so b is faded.
        assertEquals(AcousticMusicDecision(true, setOf("b")), planUpdate(active, AcousticMusicState("a", true, 1)))
    }

    @Test
    fun `a fade is never extended and a shortened one starts from the current factor`() {
        TestGame.reset()
        val fade = AcousticFadeState(100, 40)
        // The fade runs from tick 100 for 40 ticks, so the factor is 1 before it, 0.5 at tick 120
        // and 0 past tick 140.
        assertEquals(listOf(1f, 0.5f, 0f), listOf(90, 120, 150).map { fade.factorAt(it) })
        assertEquals(listOf(false, true), listOf(139, 140).map { fade.isCompleteAt(it) })
        // Shortening to 20 ticks from tick 120 still ends at 140, no earlier, so the same instance
        // comes back.
        assertSame(fade, fade.shortenedTo(120, 20))
        val short = fade.shortenedTo(120, 10)
        // Shortened to 10 ticks, the fade starts from the current 0.5 and reaches 0 at tick 130,
        // so tick 125 gives 0.25.
        assertEquals(listOf(0.5f, 0.25f, 0f), listOf(120, 125, 130).map { short.factorAt(it) })
        assertEquals(listOf(false, true), listOf(129, 130).map { short.isCompleteAt(it) })
    }

    @Test
    fun `seconds round up to ticks`() {
        TestGame.reset()
        assertEquals(
            listOf(21, 1, 0, 0, 0, Int.MAX_VALUE, Int.MAX_VALUE),
            listOf(1.03f, 0.01f, 0f, -1f, Float.NaN, 1e10f, Float.MAX_VALUE).map(::durationTicks),
        )
        // A NaN or negative timeout falls back to 200 ticks, 0 stays 0, and 2.5 s becomes 50
        // ticks.
        assertEquals(listOf(200, 200, 0, 50), listOf(Float.NaN, -1f, 0f, 2.5f).map(::emitterResolveTimeoutTicks))
    }
}
