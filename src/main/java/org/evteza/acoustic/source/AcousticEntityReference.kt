/*
 * Pairs an entity's numeric id with its UUID; equality compares both.
 */
package org.evteza.acoustic.source

import java.util.UUID

data class AcousticEntityReference(
    val entityId: Int,
    val entityUuid: UUID
)
