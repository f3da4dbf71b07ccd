@file:JvmName("AcousticClientManagerKt")

package org.evteza.acoustic.client

import com.mojang.logging.LogUtils
import org.slf4j.Logger

/**
 * Shared package logger; the JvmName keeps the facade class named AcousticClientManagerKt.
 */
internal val LOGGER: Logger = LogUtils.getLogger()
