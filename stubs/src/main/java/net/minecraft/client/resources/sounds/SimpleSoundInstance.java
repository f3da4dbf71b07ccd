// Stand-in for Minecraft's SimpleSoundInstance, written for this project: Minecraft's own sounds, such as its
// music, that the stand-in game plays without audio.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, boolean relative, SoundInstance.Attenuation attenuation) {
        super(event, source, SoundInstance.createUnseededRandom());
        this.relative = relative;
        this.attenuation = attenuation;
    }

    public static SimpleSoundInstance forMusic(SoundEvent event) {
        return new SimpleSoundInstance(event, SoundSource.MUSIC, true, SoundInstance.Attenuation.NONE);
    }

    public static SimpleSoundInstance forAmbientAddition(SoundEvent event) {
        return new SimpleSoundInstance(event, SoundSource.AMBIENT, true, SoundInstance.Attenuation.NONE);
    }
}
