// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization), only the members the mod and its host call.
package com.mojang.serialization;

import java.util.Map;

/** Builds and takes apart values of one serialized form {@code T} (e.g. NBT tags) for codecs. */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createInt(int value);

    /** Builds a map value; throws IllegalArgumentException when a key is not acceptable to this format. */
    T createMap(Map<T, T> map);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** The value under {@code key}; an error when {@code input} is not a map or lacks the key. */
    DataResult<T> get(T input, String key);
}
