// Stand-in for DataFixerUpper's Codec (com.mojang.serialization), only the members the mod and its host call.
package com.mojang.serialization;

/**
 * Converts between {@code A} and any serialized form a DynamicOps understands. A codec for a record such
 * as {@code {id:"...",count:N}} composes these: parse with {@code ops.get(input, "id").flatMap(v ->
 * STRING.parse(ops, v))} and likewise for "count"; encode with {@code ops.createMap(...)} of
 * {@code ops.createString(key)} to each field's {@code encodeStart} result.
 */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createInt(input));
        }
    };

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
