/*
 * Checks that the loader built exactly one mod instance, an Acoustic, that exactly the three
 * acoustic payloads are registered as clientbound, and that AcousticApi returns the mod's sound
 * manager. It then plays a 0.5 s sound, which is 10 ticks, and checks that the manager has
 * forgotten it within 14 ticks.
 */
package org.evteza.acoustic

import net.neoforged.fml.loading.StandInLoader
import net.neoforged.neoforge.network.registration.NetworkRegistry
import org.evteza.acoustic.client.AcousticClientManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun `the loader constructs the mod, registers the payloads and applies the mixin`() {
        assertTrue(StandInLoader.mods().single() is Acoustic)
        assertEquals(
            setOf(PlayAcousticSoundPayload.ID.id, StopAcousticSoundPayload.ID.id, UpdateAcousticSoundPayload.ID.id),
            NetworkRegistry.clientbound().keys,
        )
        assertSame(Acoustic.soundManager, AcousticApi.soundManager())

        TestGame.reset()
        val id = AcousticApi.play(TestGame.TONE, TestGame.player()).end(0.5f).execute()
        TestGame.ticks(2)
        assertTrue(AcousticClientManager.isPlaying(id))
        // Only the mixin's tick hook tells the manager that the engine dropped the ended sound.
        TestGame.ticks(12)
        assertFalse(AcousticClientManager.isPlaying(id))
        assertEquals(0, AcousticClientManager.getActiveCount())
    }
}
