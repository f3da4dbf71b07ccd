package org.evteza.acoustic.client;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.resources.ResourceLocation;

public final class AcousticSoundContext {
    private static final ConcurrentHashMap<ResourceLocation, ConcurrentLinkedDeque<AcousticSoundInstance>> PENDING =
            new ConcurrentHashMap<>();

    private AcousticSoundContext() {
    }

    /**
     * Queues the instance under its sound id and, when different, also under its stream location,
     * so a poll by either finds it.
     */
    public static void register(AcousticSoundInstance instance) {
        register(instance.getSoundId(), instance);
        ResourceLocation streamLocation = instance.getStreamLocation();
        if (!streamLocation.equals(instance.getSoundId())) {
            register(streamLocation, instance);
        }
    }

    public static AcousticSoundInstance poll(ResourceLocation location) {
        Deque<AcousticSoundInstance> deque = PENDING.get(location);
        if (deque == null) {
            return null;
        }

        AcousticSoundInstance instance = deque.pollFirst();
        if (deque.isEmpty()) {
            dropIfEmpty(location);
        }
        if (instance != null) {
            // Drops the copy left under the instance's other location, so a later poll of that
            // location cannot return an instance already taken.
            unregister(instance);
        }
        return instance;
    }

    public static void unregister(AcousticSoundInstance instance) {
        removeRegisteredCopies(instance);
    }

    private static void register(ResourceLocation location, AcousticSoundInstance instance) {
        // Appending under the map's lock keeps a concurrent removal of the empty deque from orphaning it.
        PENDING.compute(location, (key, deque) -> {
            ConcurrentLinkedDeque<AcousticSoundInstance> queued = deque != null ? deque : new ConcurrentLinkedDeque<>();
            queued.addLast(instance);
            return queued;
        });
    }

    /** Removes {@code instance} from every pending location and drops locations left empty. */
    private static void removeRegisteredCopies(AcousticSoundInstance instance) {
        for (Map.Entry<ResourceLocation, ConcurrentLinkedDeque<AcousticSoundInstance>> entry : PENDING.entrySet()) {
            ConcurrentLinkedDeque<AcousticSoundInstance> deque = entry.getValue();
            // Only the first matching entry per location is removed.
            if (deque.remove(instance) && deque.isEmpty()) {
                dropIfEmpty(entry.getKey());
            }
        }
    }

    /**
     * Drops the location's mapping when its deque is empty. The emptiness is checked under the map's
     * lock, so an instance that register appended meanwhile keeps its mapping.
     */
    private static void dropIfEmpty(ResourceLocation location) {
        PENDING.computeIfPresent(location, (key, queued) -> queued.isEmpty() ? null : queued);
    }
}
