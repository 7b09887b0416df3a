// Stand-in for Minecraft's NbtAccounterException (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

/** Thrown while reading NBT once the running size estimate passes the accounter's limit. */
public class NbtAccounterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NbtAccounterException(String message) {
        super(message);
    }
}
