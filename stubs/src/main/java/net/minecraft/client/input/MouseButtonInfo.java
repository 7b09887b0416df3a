// Stand-in for Minecraft's MouseButtonInfo: the button (0 left, 1 right) and the modifier keys held.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
    public static final int MOD_SHIFT = 1;

    public boolean hasShiftDown() {
        return (modifiers & MOD_SHIFT) != 0;
    }
}
