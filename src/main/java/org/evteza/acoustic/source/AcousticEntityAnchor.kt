/*
 * Lists three named anchor points: FEET, CENTER and EYES.
 */
package org.evteza.acoustic.source

enum class AcousticEntityAnchor {
    FEET,
    CENTER,
    EYES
}
