/*
 * Holds an entity reference, a Minecraft EntityAttachment and an index, with a record codec for
 * serializing them.
 */
package org.evteza.acoustic.source

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder
import net.minecraft.world.entity.EntityAttachment

data class EntityAttachmentEmitterData(
    val entity: AcousticEntityReference,
    val attachment: EntityAttachment,
    val index: Int
) {
    companion object {
        /**
         * Encodes as a map with keys entity, attachment and index. Decoding reads all three fields
         * and passes them to the constructor in that order.
         */
        val CODEC: Codec<EntityAttachmentEmitterData> = RecordCodecBuilder.create { instance ->
            instance.group(
                ENTITY_REFERENCE_CODEC.fieldOf("entity").forGetter(EntityAttachmentEmitterData::entity),
                ENTITY_ATTACHMENT_CODEC.fieldOf("attachment").forGetter(EntityAttachmentEmitterData::attachment),
                NON_NEGATIVE_INT_CODEC.fieldOf("index").forGetter(EntityAttachmentEmitterData::index)
            ).apply(instance, ::EntityAttachmentEmitterData)
        }
    }
}
