package org.evteza.acoustic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static public entry point for Acoustic. Server-side callers use
 * {@link #play}/{@link #stop}/{@link #update} here, which delegate to the sound manager.
 *
 * <p>Player arguments are copied before they are handed on. Null entries in a player array or
 * collection immediately throw {@link NullPointerException}.
 */
public final class AcousticApi {
    private AcousticApi() {
    }

    public static AcousticSoundManager soundManager() {
        return Acoustic.getSoundManager();
    }

    /** Start building a playback of the given sound definition for the given players. */
    public static SoundBuilder play(ResourceLocation sound, ServerPlayer... players) {
        // The sound is checked before the players, so a null sound is reported even when the
        // player argument is null as well.
        Objects.requireNonNull(sound, "sound");
        return soundManager().play(sound, copyPlayers(players));
    }

    /** Start building a playback of the given sound definition for the given players. */
    public static SoundBuilder play(ResourceLocation sound, Collection<? extends ServerPlayer> players) {
        Objects.requireNonNull(sound, "sound");
        return soundManager().play(sound, copyPlayers(players));
    }

    /** Start building a stop of the given instanceId for the given players. */
    public static StopBuilder stop(String instanceId, ServerPlayer... players) {
        Objects.requireNonNull(instanceId, "instanceId");
        return soundManager().stop(instanceId, copyPlayers(players));
    }

    /** Start building a stop of the given instanceId for the given players. */
    public static StopBuilder stop(String instanceId, Collection<? extends ServerPlayer> players) {
        Objects.requireNonNull(instanceId, "instanceId");
        return soundManager().stop(instanceId, copyPlayers(players));
    }

    /** Start building a live update of the given instanceId for the given players. */
    public static UpdateBuilder update(String instanceId, ServerPlayer... players) {
        Objects.requireNonNull(instanceId, "instanceId");
        return soundManager().update(instanceId, copyPlayers(players));
    }

    /** Start building a live update of the given instanceId for the given players. */
    public static UpdateBuilder update(String instanceId, Collection<? extends ServerPlayer> players) {
        Objects.requireNonNull(instanceId, "instanceId");
        return soundManager().update(instanceId, copyPlayers(players));
    }

    /**
     * A null array fails here with the message "players"; a null element is caught by the
     * collection overload.
     */
    private static List<ServerPlayer> copyPlayers(ServerPlayer[] players) {
        Objects.requireNonNull(players, "players");
        // Arrays.asList only wraps the array, so the copy made in the collection overload is what
        // detaches the result from later writes to the caller's array.
        return copyPlayers(Arrays.asList(players));
    }

    private static List<ServerPlayer> copyPlayers(Collection<? extends ServerPlayer> players) {
        Objects.requireNonNull(players, "players");
        ArrayList<ServerPlayer> copy = new ArrayList<>(players.size());
        int index = 0;
        // Any null element throws before anything reaches the sound manager, so a call never
        // starts with only some of the players.
        for (ServerPlayer player : players) {
            // index follows iteration order, so the message names the first null slot, for example
            // "players[2]".
            copy.add(Objects.requireNonNull(player, "players[" + index + "]"));
            index++;
        }
        return copy;
    }
}
