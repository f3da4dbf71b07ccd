package org.evteza.acoustic.source

import net.minecraft.resources.ResourceLocation

/**
 * Data of the [NamedAttachmentEmitter] implementation.
 *
 * Contains a [ResourceLocation] of the given attachment.
 */
data class NamedAttachmentEmitterData(val id: ResourceLocation)
