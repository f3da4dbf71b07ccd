/*
 * Checks how the client manager counts acoustic sounds and when it lets them go. Sounds are
 * started through AcousticApi for the TestGame player. The playing helper returns which of the
 * given ids the manager still calls playing, paired with its active count, so each assertion
 * covers both. The hook test unregisters its listener in a finally block because the NeoForge
 * event bus is shared by every test.
 */
package org.evteza.acoustic

import java.util.function.Consumer
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.core.RegistryAccess
import net.minecraft.sounds.SoundEvent
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.level.LevelEvent
import org.evteza.acoustic.client.AcousticClientManager
import org.evteza.acoustic.client.AcousticSoundContext
import org.evteza.acoustic.client.AcousticSoundInstance
import org.evteza.acoustic.client.source.AcousticClientAttachments
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class BookkeepingTest {
    /**
     * withId makes execute use the given name, so the assertions can refer to sounds as short,
     * long and so on.
     */
    private fun play(id: String, end: Float = -1f) = AcousticApi.play(TestGame.TONE, TestGame.player()).end(end).withId(id).execute()
    private fun playing(vararg ids: String) = ids.filter { AcousticClientManager.isPlaying(it) } to AcousticClientManager.getActiveCount()

    @Test
    fun `sounds are counted while they play, and a sound the hook replaced is dropped`() {
        TestGame.reset()
        val ambient = SimpleSoundInstance.forAmbientAddition(SoundEvent.createVariableRangeEvent(ResourceLocation.parse("ambient.cave")))
        val hook = Consumer<PlaySoundEvent> { e ->
            val id = (e.sound as? AcousticSoundInstance)?.instanceId
            // Swapping in a vanilla ambient sound or nulling the sound takes the acoustic instance
            // away before it plays, so the manager must forget both ids.
            if (id == "swap") e.sound = ambient else if (id == "drop") e.sound = null
        }
        NeoForge.EVENT_BUS.addListener(PlaySoundEvent::class.java, hook)
        try {
            play("short", 0.5f)
            play("long")
            play("swap")
            play("drop")
        } finally {
            NeoForge.EVENT_BUS.unregister(hook)
        }
        assertEquals(listOf("short", "long") to 2, playing("short", "long", "swap", "drop"))
        assertNull(TestGame.sound("swap") ?: TestGame.sound("drop"))
        // 0.5 s is 10 ticks, so after 13 ticks the short sound has ended and the open-ended one is
        // still going.
        TestGame.ticks(13)
        assertEquals(listOf("long") to 1, playing("short", "long"))
    }

    @Test
    fun `stopAll, leaving the level and logging out end every sound, the last two clear attachments`() {
        val attachment = ResourceLocation.fromNamespaceAndPath("acoustic_test", "anchor")
        val ends = listOf<() -> Unit>(
            { TestGame.minecraft.soundManager.stop() },
            { NeoForge.EVENT_BUS.post(LevelEvent.Unload(TestGame.level)) },
            { NeoForge.EVENT_BUS.post(ClientPlayerNetworkEvent.LoggingOut()) },
        )
        for ((index, end) in ends.withIndex()) {
            TestGame.reset()
            AcousticClientAttachments.register(attachment)
            play("a")
            play("b")
            TestGame.ticks(1)
            // Unloading a server level must leave client sounds alone, so both are still counted
            // right after it.
            NeoForge.EVENT_BUS.post(LevelEvent.Unload(ServerLevel(RegistryAccess.EMPTY)))
            assertEquals(listOf("a", "b") to 2, playing("a", "b"))
            end()
            assertEquals(emptyList<String>() to 0, playing("a", "b"))
            TestGame.ticks(1)
            // The engine's channels are empty one tick after the manager forgets the sounds.
            assertEquals(emptyList<Any>(), TestGame.minecraft.soundManager.soundEngine.channels().keys.toList())
            // Registering the same name again only works because unloading or logging out freed
            // it; the new handle is then closed.
            if (index > 0) AcousticClientAttachments.register(attachment).close()
        }
    }

    @Test
    fun `the sound context gives an instance back by its sound id or its stream location`() {
        TestGame.reset()
        play("ctx")
        val sound = TestGame.sound("ctx")!!
        val other = mapOf(TestGame.TONE to sound.streamLocation, sound.streamLocation to TestGame.TONE)
        for ((by, then) in other) {
            // Each pass registers anew. The first poll, by either key, hands the instance back and
            // consumes the entry, so a poll by the other key then finds nothing.
            AcousticSoundContext.register(sound)
            assertSame(sound, AcousticSoundContext.poll(by))
            assertNull(AcousticSoundContext.poll(then))
        }
        AcousticSoundContext.register(sound)
        AcousticSoundContext.unregister(sound)
        assertNull(AcousticSoundContext.poll(TestGame.TONE) ?: AcousticSoundContext.poll(sound.streamLocation))
    }
}
