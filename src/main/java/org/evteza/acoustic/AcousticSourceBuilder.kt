/*
 * Gives sound builders a shared, chainable way to set where a sound comes from and how far it
 * carries. Every position helper builds an emitter through AcousticEmitters and passes it to
 * source, which hands it to the subclass's assignEmitter. range works the same way, passing the
 * distance through soundRange before assignRange.
 */
package org.evteza.acoustic

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityAttachment
import net.minecraft.world.phys.Vec3
import org.evteza.acoustic.source.AcousticAttachment
import org.evteza.acoustic.source.AcousticEmitter
import org.evteza.acoustic.source.AcousticEmitters
import org.evteza.acoustic.source.AcousticEntityAnchor

abstract class AcousticSourceBuilder<T : AcousticSourceBuilder<T>> {
    /**
     * Returned by every setter; with the recursive bound on T, chained calls keep the concrete
     * builder's type instead of falling back to this base class.
     */
    protected abstract val sourceBuilder: T

    protected abstract fun assignEmitter(value: AcousticEmitter<*>)

    protected abstract fun assignRange(value: Float)

    fun source(value: AcousticEmitter<*>): T {
        assignEmitter(value)
        return sourceBuilder
    }

    fun listener(): T = source(AcousticEmitters.listener())

    fun at(position: Vec3): T = source(AcousticEmitters.at(position))

    fun at(x: Double, y: Double, z: Double): T = at(Vec3(x, y, z))

    @JvmOverloads
    fun follow(entity: Entity, anchor: AcousticEntityAnchor = AcousticEntityAnchor.CENTER): T =
        source(AcousticEmitters.entity(entity, anchor))

    @JvmOverloads
    fun attachTo(entity: Entity, attachment: EntityAttachment, index: Int = 0): T =
        source(AcousticEmitters.entityAttachment(entity, attachment, index))

    fun attachTo(attachment: AcousticAttachment): T = source(attachment.emitter)

    fun attachTo(id: ResourceLocation): T = source(AcousticEmitters.namedAttachment(id))

    /**
     * Stores the result of soundRange(distance) rather than the raw distance.
     */
    fun range(distance: Float): T {
        assignRange(soundRange(distance))
        return sourceBuilder
    }
}
