/*
 * Classifies a client sound as Minecraft music so the sound engine mixin can block or fade it. The
 * instance overload passes its source and location on, and a MUSIC source wins before any id
 * check.
 */
package org.evteza.acoustic.client;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/**
 * Recognizes Minecraft's built-in music playback, either by its music sound source or by a
 * {@code minecraft:music.*} sound id.
 */
public final class AcousticMinecraftMusic {
    private static final String MINECRAFT_NAMESPACE = "minecraft";
    private static final String MUSIC_PATH_PREFIX = "music.";

    private AcousticMinecraftMusic() {
    }

    public static boolean isMinecraftMusic(SoundInstance instance) {
        return isMinecraftMusic(instance.getSource(), instance.getLocation());
    }

    public static boolean isMinecraftMusic(SoundSource source, ResourceLocation location) {
        if (source == SoundSource.MUSIC) {
            return true;
        }
        return isMinecraftMusicId(location.getNamespace(), location.getPath());
    }

    /**
     * Namespace match is exact and the prefix includes the dot, so minecraft:music.game matches
     * while minecraft:music_disc.cat does not.
     */
    public static boolean isMinecraftMusicId(String namespace, String path) {
        return namespace.equals(MINECRAFT_NAMESPACE) && path.startsWith(MUSIC_PATH_PREFIX);
    }
}
