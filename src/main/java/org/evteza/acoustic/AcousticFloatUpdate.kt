/*
 * Holds a float target value together with its transition amount.
 */
package org.evteza.acoustic

data class AcousticFloatUpdate(val value: Float, val transition: Float)
