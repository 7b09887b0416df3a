// Stand-in for Minecraft's KeyEvent: a key pressed, as an SDL3 scancode (41 escape, 42 backspace,
// 79 right, 80 left, 81 down, 82 up, 40 enter, 88 keypad enter, 43 tab).
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
