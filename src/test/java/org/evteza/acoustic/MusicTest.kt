/*
 * Checks how acoustic sounds compete with vanilla music and with each other. played hands a
 * vanilla instance to the sound manager and returns the engine's channel for it, or null when the
 * play was refused. play starts a looping acoustic sound with a priority and the length of the
 * fade it imposes on sounds it outranks.
 */
package org.evteza.acoustic

import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.client.resources.sounds.SoundInstance
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import org.evteza.acoustic.client.AcousticClientManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MusicTest {
    private val engine get() = TestGame.minecraft.soundManager.soundEngine
    private fun event(path: String) = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path))
    private fun played(sound: SoundInstance) = sound.also { TestGame.minecraft.soundManager.play(it) }.let { engine.channels()[it] }
    private fun play(id: String, priority: Int, fade: Float = 1f) =
        AcousticApi.play(TestGame.TONE, TestGame.player()).loop().priority(priority).priorityFadeOut(fade).withId(id).execute()

    @Test
    fun `a blocking sound fades playing music, then refuses new music`() {
        TestGame.reset()
        val music = SimpleSoundInstance.forMusic(event("music.game"))
        val channel = played(music)!!
        AcousticApi.play(TestGame.TONE, TestGame.player()).loop().exclusive().priorityFadeOut(1f).withId("x").execute()
        TestGame.ticks(11)
        // A 1 s fade is 20 ticks, so after 11 ticks the music gain is about halfway down.
        assertEquals(0.5f, channel.gain, 0.03f)
        TestGame.ticks(9)
        assertTrue(music in engine.channels())
        TestGame.ticks(2)
        // The channel is still held after 20 ticks and released by tick 22.
        assertFalse(music in engine.channels())
        assertTrue(channel.stopped())

        assertNull(played(SimpleSoundInstance.forMusic(event("music.game"))))
        // An ambient-addition instance whose event path is music.creative is refused like music,
        // while ambient.cave still plays.
        assertNull(played(SimpleSoundInstance.forAmbientAddition(event("music.creative"))))
        assertNotNull(played(SimpleSoundInstance.forAmbientAddition(event("ambient.cave"))))
    }

    @Test
    fun `the higher priority wins, a tie keeps the sound already playing`() {
        TestGame.reset()
        play("low", 1)
        TestGame.ticks(1)
        // Even a non-exclusive sound of priority 1 keeps vanilla music out.
        assertNull(played(SimpleSoundInstance.forMusic(event("music.game"))))

        play("high", 2, 0.5f)
        TestGame.ticks(5)
        // Half of the 0.5 s fade has passed after 5 ticks, while the winner plays at full gain.
        assertEquals(0.5f, TestGame.channel("low")!!.gain, 0.03f)
        assertEquals(1f, TestGame.channel("high")!!.gain)
        TestGame.ticks(6)
        assertNull(TestGame.sound("low"))
        assertFalse(AcousticClientManager.isPlaying("low"))

        // An equal priority does not displace high, so the newcomer never starts.
        play("tie", 2)
        TestGame.ticks(1)
        assertNull(TestGame.sound("tie"))
        assertFalse(AcousticClientManager.isPlaying("tie"))
        assertTrue(AcousticClientManager.isPlaying("high"))
        assertEquals(1, AcousticClientManager.getActiveCount())
    }
}
