// Stand-in for Minecraft's LongTag (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

/** Immutable long tag; value equality comes from the record. */
public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return Tag.TAG_LONG;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
