// Stand-in for Minecraft's NbtIo, written for this project: a tag as its type byte followed by its payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        tag.write(output);
    }

    public static Tag readAnyTag(DataInput input) throws IOException {
        return readPayload(input.readByte(), input);
    }

    private static Tag readPayload(byte type, DataInput input) throws IOException {
        switch (type) {
            case 0:
                return EndTag.INSTANCE;
            case 3:
                return IntTag.valueOf(input.readInt());
            case 6:
                return DoubleTag.valueOf(input.readDouble());
            case 8:
                return StringTag.valueOf(input.readUTF());
            case 10:
                CompoundTag compound = new CompoundTag();
                for (byte entryType = input.readByte(); entryType != 0; entryType = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(entryType, input));
                }
                return compound;
            default:
                // Only end, int, double, string and compound tags are read in this stub; Minecraft
                // also reads other types, such as byte, long and list.
                throw new IOException("Unknown tag type " + type);
        }
    }
}
