package org.evteza.acoustic.source

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder

/**
 * Data of the entity emitter ([AcousticEmitters.entity]).
 *
 * Contains a [AcousticEntityReference] to link to a [net.minecraft.world.entity.Entity] across dimensions and a
 * [AcousticEntityAnchor] (where the emitting originates from).
 */
data class EntityEmitterData(
    val entity: AcousticEntityReference,
    val anchor: AcousticEntityAnchor
) {
    companion object {
        /**
         * Both fields are required, so decoding fails when "entity" or "anchor" is missing; the
         * group order must match the constructor parameters handed to ::EntityEmitterData.
         */
        val CODEC: Codec<EntityEmitterData> = RecordCodecBuilder.create { instance ->
            instance.group(
                ENTITY_REFERENCE_CODEC.fieldOf("entity").forGetter(EntityEmitterData::entity),
                ENTITY_ANCHOR_CODEC.fieldOf("anchor").forGetter(EntityEmitterData::anchor)
            ).apply(instance, ::EntityEmitterData)
        }
    }
}
