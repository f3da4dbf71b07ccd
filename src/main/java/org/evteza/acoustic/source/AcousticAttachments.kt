/*
 * Builds attachments for entities, entity attachment points and named ids by creating the matching
 * emitter through AcousticEmitters and wrapping it with the internal builtIn factory.
 */
package org.evteza.acoustic.source

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityAttachment

/** Java-friendly factories for built-in typed acoustic attachments. */
@Suppress("unused")
object AcousticAttachments {
    /**
     * Anchor defaults to CENTER, also in the generated Java overload.
     */
    @JvmStatic
    @JvmOverloads
    fun entity(entity: Entity, anchor: AcousticEntityAnchor = AcousticEntityAnchor.CENTER): AcousticAttachment =
        AcousticAttachment.builtIn(AcousticEmitters.entity(entity, anchor))

    /**
     * A negative index makes AcousticEmitters.entityAttachment throw IllegalArgumentException via
     * require; omitting it uses index 0.
     */
    @JvmStatic
    @JvmOverloads
    fun entity(entity: Entity, attachment: EntityAttachment, index: Int = 0): AcousticAttachment =
        AcousticAttachment.builtIn(AcousticEmitters.entityAttachment(entity, attachment, index))

    @JvmStatic
    fun named(id: ResourceLocation): AcousticAttachment =
        AcousticAttachment.builtIn(AcousticEmitters.namedAttachment(id))
}
