// Stand-in for Minecraft's ShortTag (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

/** Immutable short tag; value equality comes from the record. */
public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return Tag.TAG_SHORT;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
