// Stand-in for Minecraft's NbtOps (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;

/** DynamicOps over NBT: strings are StringTags, numbers NumericTags, maps CompoundTags. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    /** The "no value" marker returned by {@link #empty()}; it has id TAG_END and cannot be written to a file. */
    private static final Tag END = new Tag() {
        @Override
        public byte getId() {
            return Tag.TAG_END;
        }

        @Override
        public Tag copy() {
            return this;
        }

        @Override
        public String toString() {
            return "END";
        }
    };

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return END;
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach((key, value) -> {
            if (!(key instanceof StringTag name)) {
                throw new IllegalArgumentException("NBT map key is not a string: " + key);
            }
            if (value != END) {
                compound.put(name.value(), value);
            }
        });
        return compound;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Tag value = compound.get(key);
        return value != null ? DataResult.success(value)
                : DataResult.error(() -> "No key " + key + " in " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
