// Stand-in for Minecraft's SoundEngine, written for this project, in the shape that the mod's mixin targets:
// play asks ClientHooks.playSound first, then resolves the sound, opens a channel and, for a streamed sound,
// its stream through getStream; tick ticks the sounds, sets each channel's volume (clamped to 0..1) and drops
// sounds that stopped or whose stream ended.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.logging.LogUtils;
import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;
import org.slf4j.Logger;

public class SoundEngine {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final SoundManager soundManager;
    private final SoundBufferLibrary soundBuffers;
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private int tickCount;

    public SoundEngine(SoundManager soundManager, SoundBufferLibrary soundBuffers) {
        this.soundManager = soundManager;
        this.soundBuffers = soundBuffers;
    }

    public void play(SoundInstance sound) {
        sound = ClientHooks.playSound(this, sound);
        if (sound != null && sound.canPlaySound() && sound.resolve(soundManager) != null) {
            Sound resolved = sound.getSound();
            float volume = calculateVolume(sound);
            if (volume > 0.0F || sound.canStartSilent()) {
                SoundInstance playing = sound;
                ChannelAccess.ChannelHandle handle = channelAccess.createHandle();
                instanceToChannel.put(sound, handle);
                handle.execute(channel -> {
                    channel.setPitch(calculatePitch(playing));
                    channel.setVolume(volume);
                    if (playing.getAttenuation() == SoundInstance.Attenuation.LINEAR) {
                        channel.linearAttenuation(resolved.getAttenuationDistance());
                    } else {
                        channel.disableAttenuation();
                    }
                    channel.setSelfPosition(new Vec3(playing.getX(), playing.getY(), playing.getZ()));
                    channel.setRelative(playing.isRelative());
                });
                if (resolved.shouldStream()) {
                    // The join makes play wait here until the stream is open or has failed;
                    // Minecraft attaches the stream later, on its sound thread, without blocking
                    // play.
                    playing.getStream(soundBuffers, resolved, playing.isLooping())
                            .thenAccept(stream -> handle.execute(channel -> {
                                channel.attachBufferStream(stream);
                                channel.play();
                            }))
                            .exceptionally(error -> {
                                LOGGER.warn("Failed to open the stream of {}", playing.getLocation(), error);
                                handle.execute(Channel::stop);
                                return null;
                            })
                            .join();
                } else {
                    // A sound that is not streamed gets no buffer in this stub and so plays
                    // nothing; Minecraft loads the whole file and attaches it before play.
                    handle.execute(Channel::play);
                }
                if (sound instanceof TickableSoundInstance tickable) {
                    tickingSounds.add(tickable);
                }
            }
        }
    }

    public void tick(boolean paused) {
        if (!paused) {
            // The channels first play the tick that passed, with the settings the last tick left them.
            channelAccess.scheduleTick();
            tickNonPaused();
        }
    }

    private void tickNonPaused() {
        tickCount++;
        for (TickableSoundInstance sound : new ArrayList<>(tickingSounds)) {
            sound.tick();
            if (sound.isStopped()) {
                stop(sound);
            } else {
                ChannelAccess.ChannelHandle handle = instanceToChannel.get(sound);
                if (handle != null) {
                    float volume = calculateVolume(sound);
                    float pitch = calculatePitch(sound);
                    Vec3 position = new Vec3(sound.getX(), sound.getY(), sound.getZ());
                    handle.execute(channel -> {
                        channel.setVolume(volume);
                        channel.setPitch(pitch);
                        channel.setSelfPosition(position);
                    });
                }
            }
        }
        Iterator<Map.Entry<SoundInstance, ChannelAccess.ChannelHandle>> iterator = instanceToChannel.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry = iterator.next();
            if (entry.getValue().isStopped()
                    || entry.getKey() instanceof TickableSoundInstance tickable && tickable.isStopped()) {
                entry.getValue().execute(Channel::stop);
                iterator.remove();
                tickingSounds.remove(entry.getKey());
            }
        }
    }

    private float calculateVolume(SoundInstance sound) {
        // Unlike Minecraft, which also scales by the player's volume setting for the sound's
        // source, this clamps the instance's own volume alone, e.g. 1.4 gives 1.0.
        return Math.max(0.0F, Math.min(1.0F, sound.getVolume()));
    }

    private float calculatePitch(SoundInstance sound) {
        return Math.max(0.5F, Math.min(2.0F, sound.getPitch()));
    }

    /** The channels are plain speakers with no listener to move, so a frame only runs the mixin's hooks. */
    public void updateSource(Camera camera) {
    }

    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.get(sound);
        if (handle != null) {
            handle.execute(Channel::stop);
        }
    }

    public void stopAll() {
        instanceToChannel.values().forEach(handle -> handle.execute(Channel::stop));
        channelAccess.clear();
        instanceToChannel.clear();
        tickingSounds.clear();
    }

    /** The live sounds and their channels, for a reader of what the engine plays. */
    public Map<SoundInstance, Channel> channels() {
        Map<SoundInstance, Channel> channels = new LinkedHashMap<>();
        instanceToChannel.forEach((sound, handle) -> channels.put(sound, handle.channel()));
        return channels;
    }
}
