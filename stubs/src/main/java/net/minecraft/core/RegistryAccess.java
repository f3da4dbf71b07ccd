// Stand-in for Minecraft's RegistryAccess, written for this project: the mod reads no registry, so one empty
// access serves both sides.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
