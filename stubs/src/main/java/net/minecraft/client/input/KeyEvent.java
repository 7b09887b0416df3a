// Stand-in for Minecraft's KeyEvent: a key pressed, as a GLFW key code (256 escape, 259 backspace,
// 262 right, 263 left, 264 down, 265 up, 257 enter, 258 tab).
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
