/*
 * Decodes emitter data with the type's codec, then hands it to the factory; each failure is logged
 * and yields null.
 */
package org.evteza.acoustic.client.source

import com.mojang.serialization.DynamicOps
import net.minecraft.nbt.Tag
import org.evteza.acoustic.source.AcousticEmitterType

internal class TypedEmitterRegistration<T : Any>(
    private val type: AcousticEmitterType<T>,
    private val factory: AcousticEmitterFactory<T>,
) : EmitterRegistration {
    override fun create(
        encodedData: Tag,
        ops: DynamicOps<Tag>,
        context: AcousticEmitterContext,
    ): AcousticEmitterTracker? {
        // resultOrPartial logs the error but keeps any partial result, so null comes only when
        // nothing decodes.
        val data = type.codec.parse(ops, encodedData)
            .resultOrPartial { LOGGER.error("Failed to decode acoustic emitter {}: {}", type.id, it) }
            .orElse(null)
            ?: return null
        // Turning a null from the factory into an exception sends both failures through one log
        // call.
        return runCatching {
            factory.create(data, context)
                ?: throw IllegalArgumentException("Acoustic emitter factory ${type.id} returned null")
        }.onFailure { LOGGER.error("Failed to create tracker for acoustic emitter {}", type.id, it) }
            .getOrNull()
    }
}
