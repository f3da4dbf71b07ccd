package org.evteza.acoustic

import com.mojang.blaze3d.audio.Channel
import kotlin.math.abs
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.RegistryAccess
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import org.evteza.acoustic.client.AcousticSoundInstance

/** The stand-in game the tests play in: one client, its level, and server players joined to it. */
object TestGame {
    val TONE: ResourceLocation = ResourceLocation.fromNamespaceAndPath("acoustic_test", "tone")
    val minecraft: Minecraft = Minecraft.getInstance() ?: Minecraft()
    private val serverLevel = ServerLevel(RegistryAccess.EMPTY)
    lateinit var level: ClientLevel
        private set

    /** Leaves the last level with every sound stopped, and joins a fresh one. */
    fun reset() {
        minecraft.soundManager.stop()
        minecraft.disconnect()
        minecraft.tick()
        level = ClientLevel(RegistryAccess.EMPTY)
        minecraft.level = level
    }

    fun player() = ServerPlayer(serverLevel)

    fun ticks(count: Int) = repeat(count) { minecraft.tick() }

    fun sound(id: String): AcousticSoundInstance? =
        minecraft.soundManager.soundEngine.channels().keys.filterIsInstance<AcousticSoundInstance>().firstOrNull { it.instanceId == id }

    fun channel(id: String): Channel? = minecraft.soundManager.soundEngine.channels()[sound(id)]

    /** Peak of the 100 frames played from [frame] on, after gain. */
    fun Channel.peak(frame: Int): Int {
        val pcm = played
        return (frame until frame + 100).maxOf { abs((pcm[2 * it].toInt() and 0xFF) or (pcm[2 * it + 1].toInt() shl 8)) }
    }
}
