package org.evteza.acoustic.client.source;

/**
 * Client-side reader that produces an {@link AcousticEmitterState} each time the emitter's
 * position is needed. Closeable so implementations can release resources; closing does nothing by default.
 */
@FunctionalInterface
public interface AcousticEmitterTracker extends AutoCloseable {
    /**
     * Called whenever the emitter's position is needed.
     */
    AcousticEmitterState sample();

    /**
     * The override drops the checked exception, so try-with-resources needs no catch block.
     */
    @Override
    default void close() {
    }
}
