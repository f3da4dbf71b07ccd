// Stand-in for Minecraft's NBT Tag, written for this project: each tag has a type id and writes its payload.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput output) throws IOException;

    Tag copy();
}
