/*
 * Builds an emitter tracker from NBT-encoded data and a context; null means no tracker was
 * created.
 */
package org.evteza.acoustic.client.source

import com.mojang.serialization.DynamicOps
import net.minecraft.nbt.Tag

internal interface EmitterRegistration {
    fun create(
        encodedData: Tag,
        ops: DynamicOps<Tag>,
        context: AcousticEmitterContext,
    ): AcousticEmitterTracker?
}
