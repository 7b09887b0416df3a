// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization), only the members the mod and its host call.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a successful value or a lazily built error message (no partial results). */
public final class DataResult<R> {
    /**
     * DataFixerUpper results also carry a Lifecycle (stable, experimental, deprecated); this stub
     * tracks none.
     */
    private final R result;
    private final Supplier<String> message;

    private DataResult(R result, Supplier<String> message) {
        this.result = result;
        this.message = message;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(Objects.requireNonNull(result, "result"), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, Objects.requireNonNull(message, "message"));
    }

    public Optional<R> result() {
        return Optional.ofNullable(result);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<String> errorMessage() {
        return isError() ? Optional.of(message.get()) : Optional.empty();
    }

    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(message.get());
        }
        return result;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return isError() ? error(message) : success(function.apply(result));
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
        return isError() ? error(message) : function.apply(result);
    }

    @Override
    public String toString() {
        return isError() ? "DataResult.Error[" + message.get() + "]" : "DataResult.Success[" + result + "]";
    }
}
