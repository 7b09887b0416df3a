// Stand-in for Minecraft's NbtIo (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip-compressed binary NBT: big-endian, a root compound written as id byte, name (modified UTF-8) and
 * payload. Supports end, numeric, string, list and compound tags; any other id is an IOException.
 * The stream variants close the stream they are given.
 */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        return readCompressed(Files.newInputStream(file), accounter);
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            byte id = data.readByte();
            if (id != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound (id 10), got id " + id);
            }
            data.readUTF();
            return (CompoundTag) readPayload(id, data, accounter, 0);
        } finally {
            in.close();
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        writeCompressed(tag, Files.newOutputStream(file));
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            data.writeByte(Tag.TAG_COMPOUND);
            data.writeUTF("");
            writePayload(tag, data);
        } finally {
            out.close();
        }
    }

    private static Tag readPayload(byte id, DataInput in, NbtAccounter accounter, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT nested deeper than " + MAX_DEPTH + " levels");
        }
        accounter.accountBytes(8);
        return switch (id) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> {
                String value = in.readUTF();
                accounter.accountBytes(2L * value.length());
                yield StringTag.valueOf(value);
            }
            case Tag.TAG_LIST -> {
                byte elementId = in.readByte();
                int length = in.readInt();
                if (length < 0 || length > 0 && elementId == Tag.TAG_END) {
                    throw new IOException("Bad list header: element id " + elementId + ", length " + length);
                }
                accounter.accountBytes(4L * length);
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) {
                    list.add(readPayload(elementId, in, accounter, depth + 1));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte type = in.readByte(); type != Tag.TAG_END; type = in.readByte()) {
                    String key = in.readUTF();
                    accounter.accountBytes(2L * key.length());
                    compound.put(key, readPayload(type, in, accounter, depth + 1));
                }
                yield compound;
            }
            default -> throw new IOException("Unknown or unsupported NBT tag id " + id);
        };
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case ShortTag t -> out.writeShort(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ListTag t -> {
                out.writeByte(t.isEmpty() ? Tag.TAG_END : t.get(0).getId());
                out.writeInt(t.size());
                for (Tag element : t) {
                    writePayload(element, out);
                }
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag value = t.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    writePayload(value, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Cannot write NBT tag " + tag + " (id " + tag.getId() + ")");
        }
    }
}
