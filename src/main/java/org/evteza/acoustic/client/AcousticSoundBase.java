package org.evteza.acoustic.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Minimal common base for Acoustic's {@link AcousticSoundInstance}: gives subclasses access to the
 * resolved sound field and exposes {@link AbstractTickableSoundInstance#stop()} publicly.
 */
public abstract class AcousticSoundBase extends AbstractTickableSoundInstance {
    protected AcousticSoundBase(SoundEvent event, SoundSource source, RandomSource random) {
        super(event, source, random);
    }

    /**
     * Writes the inherited protected sound field. The method is final so subclasses cannot change
     * how the field is set.
     */
    protected final void initSoundField(Sound s) {
        this.sound = s;
    }

    /**
     * Public wrapper around the protected {@code stop()} so the instance can be marked stopped from outside.
     */
    public final void stopSound() {
        // Only marks the instance as stopped, which isStopped() then reports. The engine does not
        // stop the channel inside this call.
        stop();
    }
}
