// Stand-in for Minecraft's UUIDUtil, written for this project: a UUID is encoded as its text form.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.STRING.comapFlatMap(text -> {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid UUID " + text + ": " + exception.getMessage());
        }
    }, UUID::toString);

    private UUIDUtil() {
    }
}
