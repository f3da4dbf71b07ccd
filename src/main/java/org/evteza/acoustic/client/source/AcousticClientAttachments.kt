/*
 * Keeps a concurrent map from ids to AttachmentSlot, through which emitter positions and
 * availability are published. register hands out an AcousticAttachmentHandle and rejects an id
 * that is already present. The id-based update and markTemporarilyUnavailable create a fresh slot
 * when there is none or when the stored one is Removed. Every removal marks the slot Removed, so
 * holders of that slot see the change.
 */
package org.evteza.acoustic.client.source

import java.util.concurrent.ConcurrentHashMap

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.phys.Vec3

object AcousticClientAttachments {
    private val slots = ConcurrentHashMap<ResourceLocation, AttachmentSlot>()

    @JvmStatic
    fun register(id: ResourceLocation): AcousticAttachmentHandle {
        val slot = AttachmentSlot()
        // putIfAbsent returns the existing slot for an id already in use, and require then throws
        // IllegalArgumentException.
        require(slots.putIfAbsent(id, slot) == null) {
            "Acoustic attachment $id is already registered"
        }
        return AcousticAttachmentHandle(id, slot)
    }

    @JvmStatic
    fun update(id: ResourceLocation, position: Vec3) {
        update(id, AcousticEmitterTransform(position))
    }

    @JvmStatic
    fun update(id: ResourceLocation, transform: AcousticEmitterTransform) {
        slots.compute(id) { _, existing ->
            val slot = existing?.takeIf { it.state !== AcousticEmitterState.Removed } ?: AttachmentSlot()
            slot.publish(AcousticEmitterState.Available(transform))
            slot
        }
    }

    @JvmStatic
    fun markTemporarilyUnavailable(id: ResourceLocation) {
        slots.compute(id) { _, existing ->
            val slot = existing?.takeIf { it.state !== AcousticEmitterState.Removed } ?: AttachmentSlot()
            slot.publish(AcousticEmitterState.TemporarilyUnavailable)
            slot
        }
    }

    @JvmStatic
    fun remove(id: ResourceLocation) {
        // Returning null from computeIfPresent deletes the entry after its slot is marked.
        slots.computeIfPresent(id) { _, slot ->
            slot.markRemoved()
            null
        }
    }

    internal fun state(id: ResourceLocation): AcousticEmitterState? {
        return slots[id]?.state
    }

    internal fun slot(id: ResourceLocation): AttachmentSlot? {
        return slots[id]
    }

    /**
     * Used by handle close. It always marks the handle's slot Removed, but it deletes the map
     * entry only if it still holds that slot, so a newer slot created under the same id by update
     * survives.
     */
    internal fun remove(id: ResourceLocation, slot: AttachmentSlot) {
        slots.compute(id) { _, current ->
            slot.markRemoved()
            if (current === slot) {
                null
            } else {
                current
            }
        }
    }

    /**
     * ConcurrentHashMap iteration tolerates the removals made inside the loop.
     */
    internal fun clear() {
        slots.forEach { (id, slot) ->
            remove(id, slot)
        }
    }
}
