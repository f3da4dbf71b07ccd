package org.evteza.acoustic.source

import com.mojang.serialization.Codec
import com.mojang.serialization.DataResult
import com.mojang.serialization.codecs.RecordCodecBuilder
import java.util.Locale

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import net.minecraft.core.UUIDUtil
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityAttachment
import net.minecraft.world.phys.Vec3

/**
 * Java-friendly factory entry points for built-in acoustic emitter types.
 *
 * These methods package common source descriptions into [AcousticEmitter] values.
 */
object AcousticEmitters {
    /**
     * Codec.unit encodes to the ops' empty value, so a serialized listener emitter has no data
     * entry.
     */
    internal val LISTENER_TYPE = AcousticEmitterType(acousticId("listener"), Codec.unit(ListenerEmitterData))
    /**
     * The wrapper is mapped to and from a plain Vec3, so the stored payload is just the position.
     */
    internal val POSITION_TYPE = AcousticEmitterType(
        acousticId("position"),
        Vec3.CODEC.xmap(::PositionEmitterData) { it.position },
    )
    /**
     * These ids are the serialization discriminators, so they must stay distinct and must not
     * change once written.
     */
    internal val ENTITY_TYPE = AcousticEmitterType(acousticId("entity"), EntityEmitterData.CODEC)
    internal val ENTITY_ATTACHMENT_TYPE = AcousticEmitterType(acousticId("entity_attachment"), EntityAttachmentEmitterData.CODEC)
    internal val NAMED_ATTACHMENT_TYPE = AcousticEmitterType(
        acousticId("named_attachment"),
        ResourceLocation.CODEC.xmap(::NamedAttachmentEmitterData) { it.id },
    )

    /** Creates an emitter that follows the listener. */
    @JvmStatic
    fun listener(): AcousticEmitter<*> = LISTENER_TYPE.emitter(ListenerEmitterData)

    /** Creates an emitter at a stable world position. */
    @JvmStatic
    fun at(position: Vec3): AcousticEmitter<*> = POSITION_TYPE.emitter(PositionEmitterData(position))

    /** Creates an emitter at a stable world position from individual coordinates. */
    @JvmStatic
    fun at(x: Double, y: Double, z: Double): AcousticEmitter<*> = at(Vec3(x, y, z))

    /** Creates an emitter that follows an entity using an entity reference and body anchor. */
    @JvmStatic
    @JvmOverloads
    fun entity(entity: Entity, anchor: AcousticEntityAnchor = AcousticEntityAnchor.CENTER): AcousticEmitter<*> =
        ENTITY_TYPE.emitter(EntityEmitterData(entity.reference(), anchor))

    /** Creates an emitter that follows a vanilla entity attachment point. */
    @JvmStatic
    @JvmOverloads
    fun entityAttachment(entity: Entity, attachment: EntityAttachment, index: Int = 0): AcousticEmitter<*> {
        // A negative index fails with IllegalArgumentException before any entity reference is
        // taken.
        require(index >= 0) { "Attachment index must be non-negative" }
        return ENTITY_ATTACHMENT_TYPE.emitter(EntityAttachmentEmitterData(entity.reference(), attachment, index))
    }

    /** Creates an emitter that refers to an attachment by its id. */
    @JvmStatic
    fun namedAttachment(id: ResourceLocation): AcousticEmitter<*> = NAMED_ATTACHMENT_TYPE.emitter(NamedAttachmentEmitterData(id))

    /** Wraps typed data in an emitter of a custom type. */
    @JvmStatic
    fun <T : Any> custom(type: AcousticEmitterType<T>, data: T): AcousticEmitter<T> = type.emitter(data)
}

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
            ?.let { DataResult.success(it) }
            ?: DataResult.error { "Unknown value: $serializedName" }
    },
    { name(it) }
)

internal fun Entity.reference(): AcousticEntityReference =
    AcousticEntityReference(entityId = id, entityUuid = uuid)

internal fun acousticId(path: String): ResourceLocation =
    ResourceLocation.fromNamespaceAndPath("acoustic", path)
