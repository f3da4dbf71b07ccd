/*
 * Wraps an acoustic emitter as an attachment, constructible only through the companion factories.
 */
package org.evteza.acoustic.source

/**
 * Attachment point backed by an acoustic emitter.
 */
class AcousticAttachment private constructor(val emitter: AcousticEmitter<*>) {
    companion object {
        @JvmStatic
        fun fromEmitter(emitter: AcousticEmitter<*>): AcousticAttachment = AcousticAttachment(emitter)

        /**
         * Internal counterpart of fromEmitter, used by the built-in factories.
         */
        internal fun builtIn(emitter: AcousticEmitter<*>) = AcousticAttachment(emitter)
    }
}
