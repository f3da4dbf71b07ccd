/*
 * Extends the registry-aware network buffer with paired read and write helpers for optional
 * primitives, float updates and serialized emitters. Each optional value is written as a presence
 * flag followed by its payload only when present. Every reader must therefore consume fields in
 * the same order as its matching writer produced them.
 */
package org.evteza.acoustic

import net.minecraft.network.RegistryFriendlyByteBuf

import org.evteza.acoustic.source.SerializedAcousticEmitter

internal const val NETWORK_VERSION = "2"

internal fun RegistryFriendlyByteBuf.readNullableInt(): Int? =
    if (readBoolean()) readInt() else null

internal fun RegistryFriendlyByteBuf.writeNullableInt(value: Int?) {
    writeBoolean(value != null)
    value?.let(::writeInt)
}

internal fun RegistryFriendlyByteBuf.readNullableFloat(): Float? =
    if (readBoolean()) readFloat() else null

internal fun RegistryFriendlyByteBuf.writeNullableFloat(value: Float?) {
    writeBoolean(value != null)
    value?.let(::writeFloat)
}

internal fun RegistryFriendlyByteBuf.readNullableBoolean(): Boolean? =
    if (readBoolean()) readBoolean() else null

internal fun RegistryFriendlyByteBuf.writeNullableBoolean(value: Boolean?) {
    writeBoolean(value != null)
    value?.let(::writeBoolean)
}

/**
 * Reads value before transition, mirroring the write order below; swapping either side would
 * silently exchange the two floats.
 */
internal fun RegistryFriendlyByteBuf.readNullableFloatUpdate(): AcousticFloatUpdate? =
    if (readBoolean()) AcousticFloatUpdate(readFloat(), readFloat()) else null

internal fun RegistryFriendlyByteBuf.writeNullableFloatUpdate(value: AcousticFloatUpdate?) {
    writeBoolean(value != null)
    if (value != null) {
        writeFloat(value.value)
        writeFloat(value.transition)
    }
}

/**
 * A missing compound tag fails with IllegalArgumentException instead of producing an emitter with
 * no data.
 */
internal fun RegistryFriendlyByteBuf.readSerializedEmitter(): SerializedAcousticEmitter =
    SerializedAcousticEmitter(
        readResourceLocation(),
        readNbt() ?: throw IllegalArgumentException("Acoustic emitter data is missing")
    )

internal fun RegistryFriendlyByteBuf.writeSerializedEmitter(value: SerializedAcousticEmitter) {
    writeResourceLocation(value.typeId)
    writeNbt(value.data)
}

internal fun RegistryFriendlyByteBuf.readNullableSerializedEmitter(): SerializedAcousticEmitter? =
    if (readBoolean()) readSerializedEmitter() else null

internal fun RegistryFriendlyByteBuf.writeNullableSerializedEmitter(value: SerializedAcousticEmitter?) {
    writeBoolean(value != null)
    value?.let { writeSerializedEmitter(it) }
}
