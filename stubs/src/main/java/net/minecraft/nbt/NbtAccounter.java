// Stand-in for Minecraft's NbtAccounter (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

/** Keeps a running estimate of the memory an NBT read allocates and fails once it passes a limit. */
public class NbtAccounter {
    private final long maxBytes;
    private long usage;

    private NbtAccounter(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public static NbtAccounter create(long maxBytes) {
        return new NbtAccounter(maxBytes);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        if (bytes < 0) {
            throw new IllegalArgumentException("Tried to account NBT tag with negative size: " + bytes);
        }
        usage = usage > Long.MAX_VALUE - bytes ? Long.MAX_VALUE : usage + bytes;
        if (usage > maxBytes) {
            throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: "
                    + usage + " bytes where max allowed: " + maxBytes);
        }
    }
}
