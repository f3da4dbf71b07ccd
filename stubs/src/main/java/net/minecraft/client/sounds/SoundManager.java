// Stand-in for Minecraft's SoundManager, written for this project. With no sounds.json, every sound event
// resolves to one unstreamed file of the same name.
package net.minecraft.client.sounds;

import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.valueproviders.ConstantFloat;

public class SoundManager {
    private final SoundEngine soundEngine;

    public SoundManager(ResourceProvider resourceManager) {
        soundEngine = new SoundEngine(this, new SoundBufferLibrary(resourceManager));
    }

    public WeighedSoundEvents getSoundEvent(ResourceLocation location) {
        // Never null in this stub, unlike Minecraft, which returns null for a location with no
        // registered event.
        WeighedSoundEvents events = new WeighedSoundEvents(location, null);
        events.addSound(new Sound(location, ConstantFloat.of(1.0F), ConstantFloat.of(1.0F), 1, Sound.Type.FILE, false, false, 16));
        return events;
    }

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    public void tick(boolean paused) {
        soundEngine.tick(paused);
    }

    public void updateSource(Camera camera) {
        soundEngine.updateSource(camera);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public void stop() {
        soundEngine.stopAll();
    }

    public SoundEngine getSoundEngine() {
        return soundEngine;
    }
}
