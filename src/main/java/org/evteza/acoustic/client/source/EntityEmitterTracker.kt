/*
 * Follows an entity by a cached reference, falling back to an id lookup and then a UUID scan.
 * sample tells Pending (never found) from TemporarilyUnavailable (found before, now missing),
 * separately for the entity and for its position, and returns Removed once the entity is
 * permanently removed.
 */
package org.evteza.acoustic.client.source

import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3
import org.evteza.acoustic.source.AcousticEntityReference

internal class EntityEmitterTracker(
    private val reference: AcousticEntityReference,
    private val context: AcousticEmitterContext,
    private val position: (Entity, Float) -> Vec3?,
) : AcousticEmitterTracker {
    private var entity: Entity? = null
    private var foundEntity = false
    private var foundPosition = false
    /**
     * Long.MIN_VALUE lets the first UUID scan run on whatever game tick it happens.
     */
    private var lastUuidLookupTick = Long.MIN_VALUE

    override fun sample(): AcousticEmitterState {
        entity?.let {
            if (it.isPermanentlyRemoved()) return AcousticEmitterState.Removed
            // A removed entity that is not permanently removed is dropped from the cache so it
            // gets looked up again.
            if (it.isRemoved) entity = null
        }
        val resolved = resolveEntity()
            ?: return if (foundEntity) AcousticEmitterState.TemporarilyUnavailable else AcousticEmitterState.Pending
        if (resolved.isPermanentlyRemoved()) return AcousticEmitterState.Removed
        entity = resolved
        foundEntity = true
        val resolvedPosition = position(resolved, context.partialTick)
            ?: return if (foundPosition) AcousticEmitterState.TemporarilyUnavailable else AcousticEmitterState.Pending
        foundPosition = true
        return resolvedPosition.available(resolved.deltaMovement)
    }

    private fun resolveEntity(): Entity? {
        entity?.takeIf { !it.isRemoved }?.let { return it }

        // An id hit counts only when the UUID also matches, since the id alone may belong to a
        // different entity.
        context.level.getEntity(reference.entityId)?.let { candidate ->
            if (candidate.uuid == reference.entityUuid) return candidate
        }

        // The UUID scan over all rendered entities runs at most once per game tick.
        val gameTime = context.level.gameTime
        if (lastUuidLookupTick == gameTime) return null
        lastUuidLookupTick = gameTime
        return context.level.entitiesForRendering()
            .firstOrNull { it.uuid == reference.entityUuid && !it.isRemoved }
    }

}
