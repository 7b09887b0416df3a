// Stand-in for Minecraft's ItemStack: an item and a count; CODEC reads and writes {id, count}.
package net.minecraft.world.item;

import java.util.Locale;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /**
     * Reads and writes only id and count, whereas Minecraft's codec also carries the stack's
     * components.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "id").flatMap(ops::getStringValue).flatMap(id -> {
                Identifier identifier = Identifier.tryParse(id);
                Item item = identifier == null ? null : BuiltInRegistries.ITEM.getValue(identifier);
                if (item == null || item == Items.AIR) {
                    return DataResult.error(() -> "Unknown item: " + id);
                }
                DataResult<T> countTag = ops.get(input, "count");
                int count = countTag.isSuccess()
                        ? countTag.flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(0) : 1;
                if (count < 1 || count > 99) {
                    return DataResult.error(() -> "Invalid count " + count + " for " + id);
                }
                return DataResult.success(new ItemStack(item, count));
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "An empty stack cannot be encoded");
            }
            return DataResult.success(ops.createMap(Map.of(
                    ops.createString("id"), ops.createString(stack.item.toString()),
                    ops.createString("count"), ops.createInt(stack.count))));
        }
    };

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && count > maxSize) {
            setCount(maxSize);
        }
    }

    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /**
     * Gives the item's default value only, since stacks in this stub hold no components of their
     * own.
     */
    public <T> T get(DataComponentType<T> type) {
        return isEmpty() ? null : item.getDefaultComponent(type);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    /**
     * Builds the name from the registry path, so iron_pickaxe gives Iron Pickaxe, where Minecraft
     * uses the item's translated name.
     */
    public Component getHoverName() {
        String path = BuiltInRegistries.ITEM.getKey(getItem()).getPath();
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /**
     * Compares items only, so this equals isSameItem, whereas Minecraft also compares the two
     * stacks' components.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItem(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
