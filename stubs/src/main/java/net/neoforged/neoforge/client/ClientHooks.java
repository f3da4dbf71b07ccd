// Stand-in for NeoForge's ClientHooks, written for this project.
package net.neoforged.neoforge.client;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientHooks {
    private ClientHooks() {
    }

    /** Posts a PlaySoundEvent; its listeners may replace the sound or cancel it with null. */
    public static SoundInstance playSound(SoundEngine manager, SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(manager, sound);
        NeoForge.EVENT_BUS.post(event);
        return event.getSound();
    }
}
