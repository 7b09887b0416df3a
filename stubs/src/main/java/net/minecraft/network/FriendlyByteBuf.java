// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network), only the members the mod and its host call.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private static final int MAX_UTF8_BYTES_PER_CHAR = 3;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = source.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        for (int i = 0; i < 10; i++) {
            byte b = source.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong too big");
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public String readUtf() {
        return readUtf(DEFAULT_MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int maxBytes = maxLength * MAX_UTF8_BYTES_PER_CHAR;
        int byteLength = readVarInt();
        if (byteLength < 0) {
            throw new IllegalStateException("Negative string byte length: " + byteLength);
        }
        if (byteLength > maxBytes) {
            throw new IllegalStateException("String byte length " + byteLength + " exceeds " + maxBytes);
        }
        if (byteLength > source.readableBytes()) {
            throw new IllegalStateException("String byte length " + byteLength + " exceeds readable "
                    + source.readableBytes());
        }
        byte[] bytes = new byte[byteLength];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String length " + s.length() + " exceeds " + maxLength);
        }
        return s;
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, DEFAULT_MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalStateException("String length " + value.length() + " exceeds " + maxLength);
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }
}
