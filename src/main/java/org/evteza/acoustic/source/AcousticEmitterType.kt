package org.evteza.acoustic.source

import com.mojang.serialization.Codec

import net.minecraft.resources.ResourceLocation

/**
 * Type metadata for an acoustic emitter.
 *
 * The codec owns the typed payload contract.
 */
class AcousticEmitterType<T : Any>(
    /** Stable resource id used as this emitter type's serialization discriminator. */
    val id: ResourceLocation,

    /** Codec for the payload of emitters created from this type. */
    val codec: Codec<T>,
) {
    /**
     * The type fixes T, so the payload always matches the codec that later serializes it.
     */
    fun emitter(data: T): AcousticEmitter<T> = AcousticEmitter(this, data)
}
