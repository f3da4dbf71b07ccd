package org.evteza.acoustic.source

import com.mojang.serialization.Codec
import com.mojang.serialization.DataResult
import com.mojang.serialization.codecs.RecordCodecBuilder
import net.minecraft.core.UUIDUtil
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityAttachment
import java.util.Locale

/**
 * Decoding fails unless both "id" and "uuid" are present.
 */
internal val ENTITY_REFERENCE_CODEC: Codec<AcousticEntityReference> = RecordCodecBuilder.create { instance ->
    instance.group(
        Codec.INT.fieldOf("id").forGetter(AcousticEntityReference::entityId),
        UUIDUtil.CODEC.fieldOf("uuid").forGetter(AcousticEntityReference::entityUuid)
    ).apply(instance, ::AcousticEntityReference)
}

/**
 * A negative index becomes a decode error rather than being clamped, so no decoded value is ever
 * below zero.
 */
internal val NON_NEGATIVE_INT_CODEC: Codec<Int> = Codec.INT.validate { value ->
    if (value >= 0) DataResult.success(value) else DataResult.error { "Expected a non-negative attachment index, got $value" }
}

/**
 * Locale.ROOT keeps names like "eyes" the same under any default locale. Decoding is
 * case-sensitive, so "EYES" is rejected.
 */
internal val ENTITY_ANCHOR_CODEC: Codec<AcousticEntityAnchor> =
    enumCodec(AcousticEntityAnchor.entries.toTypedArray()) { it.name.lowercase(Locale.ROOT) }

internal val ENTITY_ATTACHMENT_CODEC: Codec<EntityAttachment> =
    enumCodec(EntityAttachment.entries.toTypedArray()) { it.name.lowercase(Locale.ROOT) }

// Encodes each value as the string returned by `name` and decodes by matching that string.
private fun <T> enumCodec(values: Array<T>, name: (T) -> String): Codec<T> = Codec.STRING.comapFlatMap(
    { serializedName ->
        values.firstOrNull { name(it) == serializedName }
            ?.let(DataResult::success)
            ?: DataResult.error { "Unknown value: $serializedName" }
    },
    { name(it) }
)

internal fun Entity.reference(): AcousticEntityReference =
    AcousticEntityReference(entityId = id, entityUuid = uuid)

internal fun acousticId(path: String): ResourceLocation =
    ResourceLocation.fromNamespaceAndPath("acoustic", path)
