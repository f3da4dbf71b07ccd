package org.evteza.acoustic.source

import com.mojang.serialization.DynamicOps

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.EndTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceLocation

internal const val EMITTER_DATA_KEY = "data"

/**
 * A typed emitter description used by acoustic operations.
 *
 * The emitter itself contains no resolved world state.
 */
class AcousticEmitter<T : Any>(
    /** Metadata describing this emitter type and its serialization contract. */
    val type: AcousticEmitterType<T>,

    /** Typed payload stored by this emitter. */
    val data: T,
) {
    /**
     * The result pairs the type id with a compound that holds the encoded payload under the data
     * key.
     */
    internal fun serialize(ops: DynamicOps<Tag>): SerializedAcousticEmitter = SerializedAcousticEmitter(
        type.id,
        CompoundTag().also { tag ->
            val encoded = type.codec.encodeStart(ops, data).getOrThrow {
                // An encoding failure throws instead of producing a tag with a missing or partial
                // payload.
                IllegalArgumentException("Failed to encode acoustic emitter ${type.id}: $it")
            }
            // Payload-less emitters encode to an end tag and store no data entry.
            if (encoded != EndTag.INSTANCE) tag.put(EMITTER_DATA_KEY, encoded)
        },
    )
}
