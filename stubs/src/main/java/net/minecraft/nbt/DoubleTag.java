// Stand-in for Minecraft's DoubleTag (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

/** Immutable double tag; value equality comes from the record. */
public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return Tag.TAG_DOUBLE;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
