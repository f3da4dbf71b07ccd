/*
 * A caller-owned handle to one registered emitter slot. update and markTemporarilyUnavailable
 * publish a new state to the slot, and close removes the slot from AcousticClientAttachments.
 * After close, or once publish returns false, both publishing methods throw IllegalStateException.
 */
package org.evteza.acoustic.client.source

import java.util.concurrent.atomic.AtomicBoolean

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.phys.Vec3

class AcousticAttachmentHandle internal constructor(
    val id: ResourceLocation,
    private val slot: AttachmentSlot,
) : AutoCloseable {
    private val closed = AtomicBoolean(false)

    fun update(position: Vec3) {
        update(AcousticEmitterTransform(position))
    }

    fun update(transform: AcousticEmitterTransform) {
        checkOpen()
        check(slot.publish(AcousticEmitterState.Available(transform))) {
            "Acoustic attachment $id is already removed"
        }
    }

    fun markTemporarilyUnavailable() {
        checkOpen()
        check(slot.publish(AcousticEmitterState.TemporarilyUnavailable)) {
            "Acoustic attachment $id is already removed"
        }
    }

    override fun close() {
        // compareAndSet makes removal run only once, even when close is called concurrently.
        if (closed.compareAndSet(false, true)) {
            AcousticClientAttachments.remove(id, slot)
        }
    }

    private fun checkOpen() {
        check(!closed.get()) {
            "Acoustic attachment $id is already closed"
        }
    }
}
