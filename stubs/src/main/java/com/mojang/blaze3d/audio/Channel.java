// Stand-in for Minecraft's OpenAL Channel, written for this project: a plain speaker. It keeps gain, pitch,
// position, relative and attenuation, and each tick pulls one tick of PCM (sample rate / 20 frames) from its
// stream, keeping what it played (16-bit PCM after gain) and the peak level of the last tick.
package com.mojang.blaze3d.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.world.phys.Vec3;

public class Channel {
    private float gain = 1.0F;
    private float pitch = 1.0F;
    private Vec3 position = Vec3.ZERO;
    private boolean relative;
    private float attenuationDistance;
    private AudioStream stream;
    private boolean playing;
    private boolean stopped;
    private long framesPlayed;
    private float lastPeak;
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    public void setVolume(float gain) {
        this.gain = gain;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setSelfPosition(Vec3 position) {
        this.position = position;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public void linearAttenuation(float distance) {
        attenuationDistance = distance;
    }

    public void disableAttenuation() {
        attenuationDistance = 0.0F;
    }

    public void attachBufferStream(AudioStream stream) {
        this.stream = stream;
    }

    public void play() {
        playing = true;
    }

    public void stop() {
        if (!stopped) {
            stopped = true;
            playing = false;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
    }

    /** Stopped by stop() or because its stream has ended; a channel without a stream plays until stopped. */
    public boolean stopped() {
        return stopped;
    }

    public void updateStream() {
        if (!playing || stream == null) {
            return;
        }
        AudioFormat format = stream.getFormat();
        int frameSize = format.getChannels() * 2;
        ByteBuffer pcm;
        try {
            pcm = stream.read((int) (format.getSampleRate() / 20) * frameSize);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        if (pcm == null || !pcm.hasRemaining()) {
            lastPeak = 0.0F;
            stop();
            return;
        }
        pcm.order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        while (pcm.remaining() >= 2) {
            int sample = Math.max(-32768, Math.min(32767, Math.round(pcm.getShort() * gain)));
            peak = Math.max(peak, Math.abs(sample));
            played.write(sample & 0xFF);
            played.write((sample >> 8) & 0xFF);
        }
        framesPlayed += pcm.limit() / frameSize;
        lastPeak = peak / 32768.0F;
    }

    public float getGain() {
        return gain;
    }

    public float getPitch() {
        return pitch;
    }

    public Vec3 getPosition() {
        return position;
    }

    public boolean isRelative() {
        return relative;
    }

    /** The linear attenuation distance, or 0 when attenuation is disabled. */
    public float getAttenuationDistance() {
        return attenuationDistance;
    }

    public long getFramesPlayed() {
        return framesPlayed;
    }

    public float getLastPeak() {
        return lastPeak;
    }

    public AudioFormat getFormat() {
        return stream == null ? null : stream.getFormat();
    }

    /** What this channel played so far: 16-bit little-endian PCM after gain. */
    public byte[] getPlayed() {
        return played.toByteArray();
    }
}
