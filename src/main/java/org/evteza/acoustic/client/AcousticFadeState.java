package org.evteza.acoustic.client;

/**
 * Client-side fade bookkeeping used by the sound engine mixin to fade out Minecraft music.
 * The fade factor falls linearly from its start factor to zero over the duration.
 */
public final class AcousticFadeState {
    private final int startTick;
    private final int durationTicks;
    private final float startFactor;

    public AcousticFadeState(int startTick, int durationTicks) {
        this(startTick, durationTicks, 1F);
    }

    private AcousticFadeState(int startTick, int durationTicks, float startFactor) {
        this.startTick = startTick;
        this.durationTicks = durationTicks;
        this.startFactor = startFactor;
    }

    /**
     * A duration of zero or less counts as complete at once, because elapsed ticks are never
     * negative.
     */
    public boolean isCompleteAt(int currentTick) {
        return elapsedTicksAt(currentTick) >= durationTicks;
    }

    public float factorAt(int currentTick) {
        if (durationTicks <= 0) {
            return 0F;
        }
        // Example: start 100, duration 40, start factor 1. At tick 120, progress is 0.5 and the
        // factor is 0.5. Ticks before the start give the full start factor.
        float progress = elapsedTicksAt(currentTick) / (float) durationTicks;
        return startFactor * (1F - Math.min(progress, 1F));
    }

    public AcousticFadeState shortenedTo(int currentTick, int requestedDurationTicks) {
        int remainingTicks = Math.max(durationTicks - elapsedTicksAt(currentTick), 0);
        // A request that is not shorter than what remains returns this unchanged, so repeated or
        // longer requests never extend a fade.
        if (requestedDurationTicks >= remainingTicks) {
            return this;
        }
        // The fade restarts from the current factor, so the volume does not jump when a fade is
        // shortened.
        return new AcousticFadeState(currentTick, requestedDurationTicks, factorAt(currentTick));
    }

    private int elapsedTicksAt(int currentTick) {
        return Math.max(currentTick - startTick, 0);
    }
}
