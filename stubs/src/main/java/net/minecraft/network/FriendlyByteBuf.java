// Stand-in for Minecraft's FriendlyByteBuf, written for this project: a netty ByteBuf over the source buffer
// that also reads and writes UTF strings (VarInt length + UTF-8), resource locations and NBT.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte next;
        do {
            next = readByte();
            value |= (next & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((next & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public String readUtf() {
        // No length limit applies here; Minecraft reads at most 32767 characters and rejects a
        // longer or negative length.
        int length = readVarInt();
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        skipBytes(length);
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        // Writes text of any length; Minecraft's writeUtf throws for more than 32767 characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation location) {
        return writeUtf(location.toString());
    }

    /** Null when the written tag was absent (an end tag). */
    public CompoundTag readNbt() {
        try {
            // No size limit applies here, unlike Minecraft's 2 MiB cap on a tag read from the
            // network.
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(this));
            if (tag == EndTag.INSTANCE) {
                return null;
            }
            if (!(tag instanceof CompoundTag compound)) {
                throw new IllegalStateException("Expected a compound tag, got " + tag);
            }
            return compound;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, new ByteBufOutputStream(this));
            return this;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
