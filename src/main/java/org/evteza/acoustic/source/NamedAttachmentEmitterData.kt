package org.evteza.acoustic.source

import net.minecraft.resources.ResourceLocation

/**
 * Data of the named attachment emitter ([AcousticEmitters.namedAttachment]).
 *
 * Contains a [ResourceLocation] of the given attachment.
 */
data class NamedAttachmentEmitterData(val id: ResourceLocation)
