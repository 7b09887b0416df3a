// Stand-in for Minecraft's ByteTag (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

/** Immutable byte tag; value equality comes from the record. */
public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return Tag.TAG_BYTE;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
