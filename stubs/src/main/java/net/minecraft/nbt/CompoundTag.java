// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * An insertion-ordered map of named tags. Numeric getters accept any numeric tag and convert it with
 * Java casts; they fall back to the default when the key is missing or holds a non-numeric tag.
 */
public class CompoundTag implements Tag {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keys keep their insertion order here, while Minecraft's CompoundTag uses a hash map, so its
     * key order and printed order do not follow insertion order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        return tags.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(value, "value"));
    }

    public void putByte(String key, byte value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tag(key).flatMap(Tag::asCompound);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return tag(key).filter(ListTag.class::isInstance).map(ListTag.class::cast);
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    public Optional<String> getString(String key) {
        return tag(key).flatMap(Tag::asString);
    }

    public String getStringOr(String key, String defaultValue) {
        return getString(key).orElse(defaultValue);
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public byte getByteOr(String key, byte defaultValue) {
        return number(key).map(Number::byteValue).orElse(defaultValue);
    }

    public short getShortOr(String key, short defaultValue) {
        return number(key).map(Number::shortValue).orElse(defaultValue);
    }

    public int getIntOr(String key, int defaultValue) {
        return number(key).map(Number::intValue).orElse(defaultValue);
    }

    public long getLongOr(String key, long defaultValue) {
        return number(key).map(Number::longValue).orElse(defaultValue);
    }

    public float getFloatOr(String key, float defaultValue) {
        return number(key).map(Number::floatValue).orElse(defaultValue);
    }

    public double getDoubleOr(String key, double defaultValue) {
        return number(key).map(Number::doubleValue).orElse(defaultValue);
    }

    /** True when the value is a non-zero number (read as a byte, like a stored boolean). */
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return number(key).map(n -> n.byteValue() != 0).orElse(defaultValue);
    }

    @Override
    public byte getId() {
        return Tag.TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (BARE_KEY.matcher(e.getKey()).matches() ? e.getKey() : StringTag.quote(e.getKey()))
                        + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }

    private Optional<Tag> tag(String key) {
        return Optional.ofNullable(tags.get(key));
    }

    /**
     * Narrowing a floating tag here truncates toward zero, so a double tag of -1.5 read with
     * getIntOr gives -1, while Minecraft floors the value and gives -2.
     */
    private Optional<Number> number(String key) {
        return tag(key).flatMap(Tag::asNumber);
    }
}
