// Stand-in for Minecraft's SoundBufferLibrary, written for this project: it opens a sound file of the
// resource manager as a stream, decoded by the JDK's javax.sound (WAV, AU or AIFF files).
package net.minecraft.client.sounds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class SoundBufferLibrary {
    private final ResourceProvider resourceManager;

    public SoundBufferLibrary(ResourceProvider resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * The looping flag is ignored in this stub, so the stream ends at the end of the file;
     * Minecraft instead wraps a looping sound in a stream that restarts the file.
     */
    public CompletableFuture<AudioStream> getStream(ResourceLocation location, boolean looping) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                AudioInputStream input = AudioSystem.getAudioInputStream(
                        new BufferedInputStream(resourceManager.getResourceOrThrow(location).open()));
                return new AudioStream() {
                    @Override
                    public AudioFormat getFormat() {
                        return input.getFormat();
                    }

                    @Override
                    public ByteBuffer read(int size) throws IOException {
                        byte[] bytes = input.readNBytes(size);
                        return ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN).put(bytes).flip();
                    }

                    @Override
                    public void close() throws IOException {
                        input.close();
                    }
                };
            } catch (IOException | UnsupportedAudioFileException exception) {
                throw new CompletionException(exception);
            }
        }, Util.nonCriticalIoPool());
    }
}
