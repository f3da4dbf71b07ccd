/*
 * Serves as the entry point for sending sound commands to players. Each method returns a builder
 * for playing, stopping or updating a sound, with a vararg and a list overload of each.
 */
package org.evteza.acoustic

import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer

class AcousticSoundManager {

    fun play(sound: ResourceLocation, vararg players: ServerPlayer): SoundBuilder =
        SoundBuilder(sound, players.toList())

    /**
     * toList gives the builder its own list, so later edits to the caller's list are not seen.
     */
    fun play(sound: ResourceLocation, players: List<ServerPlayer>): SoundBuilder =
        SoundBuilder(sound, players.toList())

    fun stop(instanceId: String, vararg players: ServerPlayer): StopBuilder =
        StopBuilder(instanceId, players.toList())

    fun stop(instanceId: String, players: List<ServerPlayer>): StopBuilder =
        StopBuilder(instanceId, players.toList())

    fun update(instanceId: String, vararg players: ServerPlayer): UpdateBuilder =
        UpdateBuilder(instanceId, players.toList())

    fun update(instanceId: String, players: List<ServerPlayer>): UpdateBuilder =
        UpdateBuilder(instanceId, players.toList())
}
