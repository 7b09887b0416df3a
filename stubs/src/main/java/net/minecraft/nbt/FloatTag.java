// Stand-in for Minecraft's FloatTag (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

/** Immutable float tag; value equality comes from the record. */
public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return Tag.TAG_FLOAT;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
