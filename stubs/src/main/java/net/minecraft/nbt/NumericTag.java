// Stand-in for Minecraft's NumericTag (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

/** A numeric tag; every getter converts from the boxed value with Java's narrowing/widening casts. */
public interface NumericTag extends Tag {
    Number box();

    /** Numeric tags are immutable, so a copy is the tag itself. */
    @Override
    default Tag copy() {
        return this;
    }

    default byte byteValue() {
        return box().byteValue();
    }

    default short shortValue() {
        return box().shortValue();
    }

    default int intValue() {
        return box().intValue();
    }

    default long longValue() {
        return box().longValue();
    }

    default float floatValue() {
        return box().floatValue();
    }

    default double doubleValue() {
        return box().doubleValue();
    }
}
