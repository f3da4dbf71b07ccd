/*
 * Drives one acoustic sound through its whole life from the server side and prints what the
 * client's channel does with it. After the client level and one server player are created, a
 * looping sound is played with a fade-in, then updated and stopped between runs of the local run
 * helper. That helper advances 20 ticks a second with one rendered frame per tick and shares one
 * tick counter, so the printed times keep rising across calls. At the end the raw bytes the
 * channel played are written out as a WAV file.
 */
package org.evteza.acoustic.example

import com.mojang.blaze3d.audio.Channel
import java.io.ByteArrayInputStream
import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.RegistryAccess
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import org.evteza.acoustic.AcousticApi
import org.evteza.acoustic.client.AcousticClientManager
import org.evteza.acoustic.client.AcousticSoundInstance

/**
 * Does the host's part: the stand-in loader (the -javaagent) has loaded the mod; this starts the stand-in game
 * with one server player, plays, updates and stops a sound as a server-side caller would, and prints about once
 * a second what the client's channel did.
 */
fun main() {
    val minecraft = Minecraft()
    minecraft.level = ClientLevel(RegistryAccess.EMPTY)
    val player = ServerPlayer(ServerLevel(RegistryAccess.EMPTY))
    val tone = ResourceLocation.fromNamespaceAndPath("example", "tone")

    val id = AcousticApi.play(tone, player).at(2.0, 64.0, -3.0).fadeIn(2.5f).loop().execute()
    println("play $tone as $id at (2, 64, -3) with a 2.5 s fade-in, looping")
    // The sound is found by matching the id that execute returned against the instanceId of each
    // AcousticSoundInstance the engine holds; first throws if none matches.
    val channel = minecraft.soundManager.soundEngine.channels().entries
        .first { (it.key as? AcousticSoundInstance)?.instanceId == id }.value
    var tick = 0
    fun run(seconds: Int) = repeat(seconds * 20) {
        minecraft.tick()
        minecraft.renderFrame(0.5f)
        // Every 20th tick, so once per simulated second, a line is printed for the channel
        // together with whether the manager still counts the sound.
        if (++tick % 20 == 0) report(tick, channel, AcousticClientManager.isPlaying(id))
    }

    run(3)
    AcousticApi.update(id, player).volume(0.3f, 2.0f).execute()
    println("update: volume 0.3 over 2 s")
    run(2)
    AcousticApi.stop(id, player).fadeOut(1.5f).execute()
    println("stop: fade-out over 1.5 s")
    // The 2 s run outlasts the 1.5 s fade-out.
    run(2)
    println("isPlaying($id) = ${AcousticClientManager.isPlaying(id)}, active sounds: ${AcousticClientManager.getActiveCount()}")

    val played = channel.played
    val wav = File("acoustic-example.wav")
    AudioSystem.write(
        AudioInputStream(ByteArrayInputStream(played), channel.format, played.size / channel.format.frameSize.toLong()),
        AudioFileFormat.Type.WAVE,
        wav,
    )
    println("wrote what the channel played to ${wav.path}")
}

private fun report(tick: Int, channel: Channel, playing: Boolean) {
    println(
        "t=%.1fs gain=%.2f frames=%d peak=%.3f position=%s isPlaying=%s".format(
            tick / 20.0, channel.gain, channel.framesPlayed, channel.lastPeak, channel.position, playing,
        )
    )
}
