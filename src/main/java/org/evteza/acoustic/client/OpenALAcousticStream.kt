/*
 * Decodes an Ogg Vorbis file held in memory with STB Vorbis and gives the game's sound engine
 * 16-bit little-endian PCM from a chosen segment of it, with fades applied and the segment
 * restarted while the loop state allows. The constructor reads the whole stream, opens the
 * decoder, builds a timeline and loop state from the sound instance, and seeks to the segment
 * start. read pulls interleaved frames, scales them by the timeline's volume envelope and, at the
 * segment end, asks the loop state whether to seek back. updatePlaybackSettings can replace the
 * timeline and loop state during playback. It, read and close all hold playbackLock, and
 * decoderSample tracks the decoder position for all of them.
 */
package org.evteza.acoustic.client

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

import javax.sound.sampled.AudioFormat

import net.minecraft.client.sounds.AudioStream

import org.evteza.acoustic.AcousticPlaybackSettings
import org.lwjgl.BufferUtils
import org.lwjgl.stb.STBVorbis
import org.lwjgl.stb.STBVorbisInfo
import org.lwjgl.system.MemoryStack
import org.lwjgl.system.MemoryUtil

class OpenALAcousticStream(
    inputStream: InputStream,
    private val instance: AcousticSoundInstance,
) : AudioStream {
    /**
     * Native decoder handle. 0 means it is not open or is already closed, and every public entry
     * point checks for that.
     */
    private var handle = 0L
    private lateinit var format: AudioFormat
    private var sampleRate = 0
    private var channels = 0
    /**
     * The decoder reads straight from this buffer, so releaseNativeResources closes the handle
     * before freeing it.
     */
    private var fileBuffer: ByteBuffer? = null
    private var isClosed = false
    /**
     * Serializes read, updatePlaybackSettings and close so that they never see the timeline, loop
     * state and decoder position half-updated.
     */
    private val playbackLock = Any()
    private var timeline: AcousticPlaybackTimeline? = null
    private var loopState: AcousticLoopState? = null
    /**
     * Once set, read returns empty buffers until updatePlaybackSettings clears it for a non-empty
     * segment.
     */
    private var decodedEndReached = false
    // The next sample the decoder returns. stb_vorbis_get_sample_offset only gives the end of the
    // last decoded frame, which runs ahead of what read has returned.
    private var decoderSample = 0

    init {
        try {
            // Read the OGG data completely into memory
            val bytes = inputStream.use { it.readBytes() }
            // Native memory is not garbage-collected. It is freed in releaseNativeResources, on
            // the failure path below as well.
            val buf = MemoryUtil.memAlloc(bytes.size)
            buf.put(bytes)
            buf.flip()
            fileBuffer = buf

            // Open the decoder
            MemoryStack.stackPush().use { stack ->
                val pError = stack.mallocInt(1)
                handle = STBVorbis.stb_vorbis_open_memory(buf, pError, null)
                if (handle == 0L) {
                    throw IllegalStateException("STB vorbis open failed, error=${pError.get(0)}")
                }

                val info = STBVorbisInfo.malloc(stack)
                STBVorbis.stb_vorbis_get_info(handle, info)
                channels = info.channels()
                sampleRate = info.sample_rate()

                // Signed 16-bit little-endian (bigEndian = false), which matches the shorts read
                // writes into its little-endian buffer.
                format = AudioFormat(
                    sampleRate.toFloat(),
                    16,
                    channels,
                    true,
                    false
                )
            }

            timeline = AcousticPlaybackTimeline(
                sampleRate = sampleRate,
                totalSamples = STBVorbis.stb_vorbis_stream_length_in_samples(handle),
                requestedStartOffsetSeconds = instance.startOffset,
                requestedEndOffsetSeconds = instance.endOffset,
                requestedFadeInSeconds = instance.fadeInSeconds,
                requestedFadeOutSeconds = instance.fadeOutSeconds,
                repeatFadeInOnLoop = instance.repeatFadeInOnLoop,
                repeatFadeOutOnLoop = instance.repeatFadeOutOnLoop
            )
            loopState = AcousticLoopState(instance.loopCount)

            // An empty segment ends the stream at once without touching the decoder. Otherwise the
            // decoder must sit on the segment start before the first read.
            if (timeline!!.segmentLengthSamples == 0) {
                markDecodedEnd()
            } else if (!seekToStart()) {
                throw IllegalStateException("STB vorbis seek to playback start failed")
            }
        } catch (error: Exception) {
            // Frees the decoder and file buffer on any failure, then rethrows.
            releaseNativeResources()
            isClosed = true
            decodedEndReached = true
            throw error
        }
    }

    override fun getFormat(): AudioFormat = format

    /**
     * With restartLoopCount false, the loop progress so far is kept. With restartFadeInCycle
     * false, the previous timeline's fade-in origin is carried over instead of the current segment
     * index.
     */
    internal fun updatePlaybackSettings(
        settings: AcousticPlaybackSettings,
        restartLoopCount: Boolean = true,
        restartFadeInCycle: Boolean = true,
    ) {
        synchronized(playbackLock) {
            if (isClosed || handle == 0L) {
                return
            }

            val currentLoopState = loopState
            val nextLoopState = if (restartLoopCount || currentLoopState == null) {
                AcousticLoopState(settings.loopCount)
            } else {
                currentLoopState
            }
            val fadeInOriginSegmentIndex = if (restartFadeInCycle) {
                nextLoopState.segmentIndex
            } else {
                timeline?.fadeInOriginSegmentIndex ?: nextLoopState.segmentIndex
            }
            val nextTimeline = AcousticPlaybackTimeline(
                sampleRate = sampleRate,
                totalSamples = STBVorbis.stb_vorbis_stream_length_in_samples(handle),
                requestedStartOffsetSeconds = settings.startOffset,
                requestedEndOffsetSeconds = settings.endOffset,
                requestedFadeInSeconds = settings.fadeIn,
                requestedFadeOutSeconds = settings.fadeOut,
                repeatFadeInOnLoop = settings.repeatFadeInOnLoop,
                repeatFadeOutOnLoop = settings.repeatFadeOutOnLoop,
                fadeInOriginSegmentIndex = fadeInOriginSegmentIndex
            )

            timeline = nextTimeline
            loopState = nextLoopState
            // A non-empty segment reopens a stream that had ended. The decoder moves only if its
            // position falls outside the new [start, end), so a change to the fades alone does not
            // jump playback. For example, with a segment of 1000..5000, a position of 3000 stays
            // where it is, while 6000 seeks back to 1000.
            if (nextTimeline.segmentLengthSamples > 0) {
                decodedEndReached = false
                val currentSample = decoderSample
                val currentInsideSegment =
                    currentSample >= nextTimeline.segmentStartSample && currentSample < nextTimeline.segmentEndSample
                if (!currentInsideSegment && !seekToStart()) {
                    markDecodedEnd()
                }
            } else {
                markDecodedEnd()
            }
        }
    }

    /**
     * Returns up to size bytes, with the limit set to the bytes written. An empty buffer (limit 0)
     * tells the engine that the stream has ended.
     */
    override fun read(size: Int): ByteBuffer {
        synchronized(playbackLock) {
            // The engine frees no buffer it reads, so this one is garbage-collected, not memAlloc'd.
            val outBuffer = BufferUtils.createByteBuffer(size).order(ByteOrder.LITTLE_ENDIAN)
            val playbackTimeline = timeline
            if (isClosed || handle == 0L || decodedEndReached || playbackTimeline == null || playbackTimeline.segmentLengthSamples <= 0) {
                markDecodedEnd()
                outBuffer.limit(0)
                return outBuffer
            }

            var bytesWritten = 0
            var retriedAfterEmptyDecode = false

            while (bytesWritten < size && !decodedEndReached) {
                val currentSample = decoderSample
                // Whole frames that fit in the remaining bytes, at 2 bytes per channel. For
                // example, 4096 bytes in stereo gives 1024 frames.
                val maxSamplesToGet = (size - bytesWritten) / (2 * channels)
                if (maxSamplesToGet <= 0) break

                // Caps the decode at the segment end. With the end at 5000, the position at 4500
                // and room for 1024 frames, only 500 are read.
                val remainingSegmentSamples = playbackTimeline.segmentEndSample - currentSample
                if (remainingSegmentSamples <= 0) {
                    if (tryLoop()) {
                        continue
                    }
                    markDecodedEnd()
                    break
                }

                val samplesToRead = minOf(maxSamplesToGet, remainingSegmentSamples)
                // Short buffer for decoded 16-bit interleaved samples
                val tempShorts: ShortBuffer = MemoryUtil.memAllocShort(samplesToRead * channels)
                try {
                    val samplesFetched = STBVorbis.stb_vorbis_get_samples_short_interleaved(handle, channels, tempShorts)
                    if (samplesFetched > 0) {
                        retriedAfterEmptyDecode = false
                        val shortsFetched = samplesFetched * channels
                        tempShorts.limit(shortsFetched)
                        // The envelope is looked up at currentSample, the position before this
                        // batch, because decoderSample only advances afterwards.
                        applyPlaybackEnvelope(tempShorts, playbackTimeline, currentSample, samplesFetched)

                        // The short view starts at bytesWritten and takes the little-endian order
                        // the byte buffer has when the view is made.
                        outBuffer.position(bytesWritten)
                        outBuffer.asShortBuffer().put(tempShorts)

                        bytesWritten += shortsFetched * 2
                        decoderSample += samplesFetched
                    } else if (!retriedAfterEmptyDecode && tryLoop()) {
                        retriedAfterEmptyDecode = true
                        continue
                    } else {
                        markDecodedEnd()
                        break
                    }
                } finally {
                    MemoryUtil.memFree(tempShorts)
                }
            }

            // Rewinds so that the engine sees exactly the bytes written.
            outBuffer.position(0)
            outBuffer.limit(bytesWritten)
            return outBuffer
        }
    }

    /**
     * Returns true only after a successful seek back to the segment start. It returns false when
     * there is no loop state or the loop state refuses, and a failed seek also ends the stream.
     */
    private fun tryLoop(): Boolean {
        val loop = loopState ?: return false
        if (!loop.shouldRestart()) {
            return false
        }

        val sought = seekToStart()
        if (!sought) {
            markDecodedEnd()
        }
        return sought
    }

    private fun seekToStart(): Boolean {
        val startSample = timeline?.segmentStartSample ?: 0
        // decoderSample is set even if the seek fails. Every caller then ends the stream or
        // throws.
        decoderSample = startSample
        return STBVorbis.stb_vorbis_seek(handle, startSample)
    }

    /**
     * Scales each frame by the timeline volume at its absolute sample index. Without a loop state,
     * the frame is treated as segment 0 and final. Volumes at or above 0.9999 leave the frame
     * untouched.
     */
    private fun applyPlaybackEnvelope(
        samples: ShortBuffer,
        playbackTimeline: AcousticPlaybackTimeline,
        firstSample: Int,
        samplesFetched: Int,
    ) {
        val segmentIndex = loopState?.segmentIndex ?: 0
        val isFinalSegment = loopState?.isFinalSegment ?: true

        for (sampleIndex in 0 until samplesFetched) {
            val volume = playbackTimeline.volumeFactor(
                sample = firstSample + sampleIndex,
                segmentIndex = segmentIndex,
                isFinalSegment = isFinalSegment
            )
            if (volume >= 0.9999f) {
                continue
            }

            val base = sampleIndex * channels
            for (channel in 0 until channels) {
                val index = base + channel
                // toInt truncates toward zero, so -3 at volume 0.5 becomes -1. The clamp keeps the
                // result inside the short range.
                samples.put(index, (samples.get(index) * volume).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
            }
        }
    }

    private fun markDecodedEnd() {
        decodedEndReached = true
    }

    override fun close() {
        synchronized(playbackLock) {
            // A repeated close does nothing.
            if (!isClosed) {
                isClosed = true
                releaseNativeResources()
            }
        }
    }

    /**
     * Zeroing the handle and nulling the buffer makes a second call do nothing.
     */
    private fun releaseNativeResources() {
        if (handle != 0L) {
            STBVorbis.stb_vorbis_close(handle)
            handle = 0L
        }
        fileBuffer?.let {
            MemoryUtil.memFree(it)
        }
        fileBuffer = null
    }
}
