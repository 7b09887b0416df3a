/*
 * Adapts five caller-supplied functions into a MutableItemHandler. The slot count is fixed at
 * construction, and each read, write, validity check and slot-limit query is forwarded unchanged
 * to the matching function with the same slot index. No range checks happen here, so the functions
 * decide what an out-of-range slot or a null stack means. setChanged is not overridden and keeps
 * the interface's empty default.
 */
package net.teldania.invtools.inventory;

import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;

import net.minecraft.world.item.ItemStack;

public final class FunctionalItemHandler implements MutableItemHandler {
    private final int size;
    private final IntFunction<ItemStack> getter;
    /**
     * The slot arrives boxed as an Integer because BiConsumer has no int specialisation.
     */
    private final BiConsumer<Integer, ItemStack> setter;
    private final BiPredicate<Integer, ItemStack> validator;
    private final IntUnaryOperator limit;

    public FunctionalItemHandler(
        final int size,
        final IntFunction<ItemStack> getter,
        final BiConsumer<Integer, ItemStack> setter,
        final BiPredicate<Integer, ItemStack> validator,
        final IntUnaryOperator limit
    ) {
        this.size = size;
        this.getter = getter;
        this.setter = setter;
        this.validator = validator;
        this.limit = limit;
    }

    @Override
    public int getSlots() {
        return this.size;
    }

    @Override
    public ItemStack getStackInSlot(final int slot) {
        return this.getter.apply(slot);
    }

    @Override
    public void setStackInSlot(final int slot, final ItemStack stack) {
        this.setter.accept(slot, stack);
    }

    @Override
    public boolean isItemValid(final int slot, final ItemStack stack) {
        return this.validator.test(slot, stack);
    }

    @Override
    public int getSlotLimit(final int slot) {
        return this.limit.applyAsInt(slot);
    }
}
