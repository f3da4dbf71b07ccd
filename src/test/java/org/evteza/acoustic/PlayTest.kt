/*
 * Checks what reaches the channel when a sound is played: frame counts for offsets and loops, the
 * shape of fades, native memory after a finished stream, which players get a payload, and argument
 * checks. A 0.5 s window is 4000 frames, so the tone runs at 8000 frames a second, which is 400
 * frames a tick.
 */
package org.evteza.acoustic

import com.mojang.blaze3d.audio.Channel
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import org.evteza.acoustic.TestGame.TONE
import org.evteza.acoustic.TestGame.peak
import org.evteza.acoustic.client.AcousticClientManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.lwjgl.system.MemoryUtil

class PlayTest {
    /**
     * The channel is taken before ticking, so it can still be read after the sound ends.
     */
    private fun play(ticks: Int, builder: SoundBuilder): Channel {
        val channel = TestGame.channel(builder.execute())!!
        TestGame.ticks(ticks)
        return channel
    }

    @Test
    fun `offsets, loops and fades shape what the channel plays`() {
        TestGame.reset()
        val p = TestGame.player()
        // The window from 0.5 s to 1.0 s is 4000 frames, and the 20 ticks outlast it.
        assertEquals(4000, play(20, AcousticApi.play(TONE, p).start(0.5f).end(1.0f)).framesPlayed)
        // loop(2) on a 0.5 s segment plays it twice, 8000 frames, and then stops, although 30
        // ticks would allow 12000.
        assertEquals(8000, play(30, AcousticApi.play(TONE, p).end(0.5f).loop(2)).framesPlayed)
        val endless = AcousticApi.play(TONE, p).end(0.5f).loop().execute()
        val endlessChannel = TestGame.channel(endless)!!
        TestGame.ticks(30)
        assertEquals(12000, endlessChannel.framesPlayed)
        assertTrue(AcousticClientManager.isPlaying(endless))

        // Two loops of 4000 frames with 2000-frame fades: [start, end of loop 1, start of loop 2, end].
        val edges = listOf(0, 3900, 4000, 7900)
        val each = play(20, AcousticApi.play(TONE, p).end(0.5f).loop(2).fadeIn(0.25f).fadeOut(0.25f))
        val ramp = listOf(0, 1000, 2000).map { each.peak(it) }
        // A 0.25 s fade-in is 2000 frames, so the peak is near silence at 0, about half at 1000
        // and full at 2000.
        assertTrue(ramp[0] < 900 && ramp[1] in 7500..9500 && ramp[2] > 16000, "fade-in ramp $ramp")
        val eachEdges = edges.map { each.peak(it) }
        assertTrue(eachEdges.all { it < 900 }, "$eachEdges")
        val once = play(20, AcousticApi.play(TONE, p).end(0.5f).loop(2).fadeIn(0.25f, false).fadeOut(0.25f, false))
        val onceEdges = edges.map { once.peak(it) }
        // With repeats turned off, only the first start fades in and only the final end fades out,
        // so the two inner edges stay loud.
        assertTrue(onceEdges[0] < 900 && onceEdges[1] > 16000 && onceEdges[2] > 16000 && onceEdges[3] < 900, "$onceEdges")
    }

    @Test
    fun `a stream played to its end leaves no native memory allocated`() {
        TestGame.reset()
        val p = TestGame.player()
        // The first play sets up what stays for the thread's lifetime; the tests run with LWJGL's debug allocator.
        play(50, AcousticApi.play(TONE, p))
        val before = nativeBytes()
        assertTrue(play(50, AcousticApi.play(TONE, p)).stopped())
        assertEquals(before, nativeBytes())
    }

    private fun nativeBytes(): Long {
        var total = 0L
        MemoryUtil.memReport { _, memory, _, _, _ -> total += memory }
        return total
    }

    @Test
    fun `one payload per passing player carries volume, pitch and id`() {
        TestGame.reset()
        val (a, b) = TestGame.player() to TestGame.player()
        // Player a is listed twice and b is filtered out by the condition, yet a gets a single
        // payload.
        val id = AcousticApi.play(TONE, a, a, b).condition { it !== b }.withId("chosen").volume(2f).pitch(1.5f).execute()
        assertEquals("chosen", id)
        assertEquals(1 to 0, a.connection.sentPackets to b.connection.sentPackets)
        TestGame.ticks(1)
        val channel = TestGame.channel(id)!!
        // The engine clamps the volume to 1 each tick; the mixin puts 2 back.
        assertEquals(2f to 1.5f, channel.gain to channel.pitch)
    }

    @Test
    fun `bad arguments fail before anything is sent`() {
        TestGame.reset()
        val p = TestGame.player()
        assertEquals("sound", assertThrows<NullPointerException> { AcousticApi.play(null as ResourceLocation?, p) }.message)
        assertEquals("players", assertThrows<NullPointerException> { AcousticApi.play(TONE, null as Collection<ServerPlayer>?) }.message)
        // The message gives the index of the null vararg, here the second player.
        assertEquals("players[1]", assertThrows<NullPointerException> { AcousticApi.play(TONE, p, null) }.message)
        // A start and an end of 1 s leave an empty window, which execute rejects.
        assertThrows<IllegalArgumentException> { AcousticApi.play(TONE, p).start(1f).end(1f).execute() }
        assertEquals(0, p.connection.sentPackets)
        assertEquals(0, AcousticClientManager.getActiveCount())
    }
}
