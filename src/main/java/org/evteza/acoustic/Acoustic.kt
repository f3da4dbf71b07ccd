/*
 * Declares the mod entry class holding one lazily created shared sound manager.
 */
package org.evteza.acoustic

import kotlin.jvm.JvmStatic

import net.neoforged.fml.common.Mod

@Mod("acoustic")
class Acoustic {
    companion object {
        @JvmStatic
        val soundManager: AcousticSoundManager by lazy { AcousticSoundManager() }
    }
}
