/*
 * Checks how stop and update messages change sounds already on the client. Stops are tried as a
 * fade-out, an immediate cut, and a drop of a sound still waiting for its source. Updates are
 * tried as volume and pitch sweeps, loop and fade changes, a refused start, a new position and
 * range, and new priority and exclusivity, with each effect read from the channel.
 */
package org.evteza.acoustic

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.phys.Vec3
import org.evteza.acoustic.TestGame.TONE
import org.evteza.acoustic.TestGame.peak
import org.evteza.acoustic.client.AcousticClientManager
import org.evteza.acoustic.client.source.AcousticClientAttachments
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.math.abs

class StopUpdateTest {
    private val p = TestGame.player()

    /**
     * Compares the lists pairwise within 1e-4; zip stops at the shorter list.
     */
    private fun assertNear(expected: List<Float>, actual: List<Float>) =
        assertTrue(expected.zip(actual).all { (e, a) -> abs(e - a) < 1e-4f }, "expected $expected, was $actual")

    @Test
    fun `stop fades out, cuts at once, or drops a sound still waiting for its source`() {
        TestGame.reset()
        val spot = ResourceLocation.fromNamespaceAndPath("acoustic_test", "stop_spot")
        val (fading, cut) = List(2) { AcousticApi.play(TONE, p).loop().execute() }
        // Both sounds wait, because spot has no position yet.
        val (dropped, waiting) = List(2) { AcousticApi.play(TONE, p).attachTo(spot).execute() }
        val channel = TestGame.channel(fading)!!
        TestGame.ticks(1)
        AcousticApi.stop(fading, p).fadeOut(0.5f).execute()
        AcousticApi.stop(cut, p).execute()
        AcousticApi.stop(dropped, p).execute()
        // A stop with no fade takes effect at once, before any tick.
        assertFalse(AcousticClientManager.isPlaying(cut))
        val gains = List(9) { TestGame.ticks(1); channel.gain }
        // A 0.5 s fade is 10 ticks, so the gain falls by 0.1 per tick from 0.9, and the tenth tick
        // ends the sound.
        assertNear(List(9) { 0.9f - 0.1f * it }, gains)
        assertNull(TestGame.channel(cut))
        TestGame.ticks(1)
        assertFalse(AcousticClientManager.isPlaying(fading))
        assertNull(TestGame.channel(fading))

        AcousticClientAttachments.update(spot, Vec3(1.0, 2.0, 3.0))
        TestGame.ticks(1)
        assertTrue(AcousticClientManager.isPlaying(waiting))
        // Once spot has a position, only the sound still waiting starts; the stopped one does not
        // come back.
        assertFalse(AcousticClientManager.isPlaying(dropped))
        assertEquals(1, AcousticClientManager.getActiveCount())
    }

    @Test
    fun `update moves volume and pitch, changes loops and fades, and ignores a bad range`() {
        TestGame.reset()
        val swept = AcousticApi.play(TONE, p).loop().execute()
        val looped = AcousticApi.play(TONE, p).end(0.5f).execute()
        val ranged = AcousticApi.play(TONE, p).end(1.0f).execute()
        val (sweptChannel, loopedChannel, rangedChannel) = listOf(swept, looped, ranged).map { TestGame.channel(it)!! }
        TestGame.ticks(2)
        AcousticApi.update(swept, p).volume(0.2f, 0.5f).pitch(2f, 0.5f).execute()
        AcousticApi.update(looped, p).loop().fadeOut(0.25f).execute()
        AcousticApi.update(ranged, p).start(1.5f).execute()
        val sweep = List(10) { TestGame.ticks(1); sweptChannel.gain to sweptChannel.pitch }
        // Over 10 ticks the gain moves from 1 to 0.2 and the pitch from 1 to 2. After ticks 1, 5
        // and 10 the gain is 0.92, 0.6 and 0.2, and the pitch is 1.1, 1.5 and 2.
        assertNear(listOf(0.92f, 0.6f, 0.2f, 1.1f, 1.5f, 2f), listOf(0, 4, 9).map { sweep[it].first } + listOf(0, 4, 9).map { sweep[it].second })
        assertTrue(AcousticClientManager.isPlaying(ranged))
        TestGame.ticks(10)
        // The bad start was ignored: the whole 0..1 s window played, then the sound ended.
        assertEquals(8000, rangedChannel.framesPlayed)
        assertFalse(AcousticClientManager.isPlaying(ranged))
        // The 0.5 s sound now loops past its end, fading out before each restart.
        assertTrue(AcousticClientManager.isPlaying(looped))
        val edges = listOf(3900, 7900).map { loopedChannel.peak(it) }
        // 22 ticks at 400 frames each: the looped sound never stopped.
        assertEquals(8800, loopedChannel.framesPlayed)
        assertTrue(edges.all { it < 900 }, "$edges")
    }

    @Test
    fun `update moves the source and range and re-arbitrates priority and exclusivity`() {
        TestGame.reset()
        val (placed, high, low, exclusive) = List(4) { AcousticApi.play(TONE, p).loop().priority(if (it == 1) 2 else 0).execute() }
        val highChannel = TestGame.channel(high)!!
        TestGame.ticks(2)
        AcousticApi.update(placed, p).at(Vec3(3.0, 4.0, 5.0)).range(32f).execute()
        // One frame applies the new position and range without a tick.
        TestGame.minecraft.renderFrame(0f)
        val placedChannel = TestGame.channel(placed)!!
        assertEquals(Vec3(3.0, 4.0, 5.0), placedChannel.position)
        assertEquals(false to 32f, placedChannel.isRelative to placedChannel.attenuationDistance)

        AcousticApi.update(low, p).priority(3).priorityFadeOut(0.5f).execute()
        // Outranked by low's 3, an exclusive sound of priority 0 loses at once.
        AcousticApi.update(exclusive, p).exclusive().execute()
        assertFalse(AcousticClientManager.isPlaying(exclusive))
        TestGame.ticks(5)
        // low's 0.5 s fade is 10 ticks, so high is at half gain after 5 ticks and ended after 10.
        assertNear(listOf(0.5f), listOf(highChannel.gain))
        TestGame.ticks(5)
        assertFalse(AcousticClientManager.isPlaying(high))
        assertTrue(AcousticClientManager.isPlaying(low))
    }
}
