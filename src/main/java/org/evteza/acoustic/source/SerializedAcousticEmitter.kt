package org.evteza.acoustic.source

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.EndTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceLocation

/**
 * Represents an [AcousticEmitter] which was serialized to NBT or to Network.
 * (see [AcousticEmitter.serialize] and [SerializedAcousticEmitter.encodedData]).
 *
 * Needs to get turned into an [AcousticEmitter] with a [AcousticEmitterType] following these steps (with [AcousticEmitterType] as `t` and [SerializedAcousticEmitter] as `s`):
 *
 * AcousticEmitterType<T> t = ...
 * SerializedAcousticEmitter s = ...
 * Optional<AcousticEmitter<T>> e = t.getCodec().parse(ops, s.encodedData()).result().map(t::emitter);
 */
data class SerializedAcousticEmitter(
    val typeId: ResourceLocation,
    val data: CompoundTag
) {
    /**
     * Only the nested "data" entry goes to the deserializer, not the whole compound; when that key
     * is absent, EndTag stands in, so callers never receive null.
     */
    internal fun encodedData(): Tag = data.get(EMITTER_DATA_KEY) ?: EndTag.INSTANCE
}
