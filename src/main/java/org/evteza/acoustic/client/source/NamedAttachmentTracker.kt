package org.evteza.acoustic.client.source

import net.minecraft.resources.ResourceLocation

/**
 * Looks up the attachment slot for [id] until it exists and keeps it for
 * all later samples.
 */
class NamedAttachmentTracker(
    private val id: ResourceLocation,
) : AcousticEmitterTracker {
    private var slot: AttachmentSlot? = null

    override fun sample(): AcousticEmitterState {
        // The lookup repeats each sample until a slot exists and is then kept. Pending is reported
        // meanwhile.
        if (slot == null) slot = AcousticClientAttachments.slot(id)
        return slot?.state ?: AcousticEmitterState.Pending
    }
}
