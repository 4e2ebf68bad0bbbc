// Stand-in for Minecraft's window: a real GLFW window, on GLFW's null platform when no DISPLAY is
// set, so it also runs headless.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

public final class class_1041 {
    private static boolean initialised;

    private final long handle;
    private final int width;
    private final int height;

    class_1041(int width, int height) {
        if (!initialised) {
            if (System.getenv("DISPLAY") == null) {
                GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
            }
            if (!GLFW.glfwInit()) {
                throw new IllegalStateException("GLFW could not be initialised");
            }
            initialised = true;
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft", MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) {
            throw new IllegalStateException("GLFW could not create a window");
        }
        this.width = width;
        this.height = height;
        GLFW.glfwSetKeyCallback(handle, (window, key, scancode, action, mods) -> key(key, action));
    }

    public long method_4490() {
        return handle;
    }

    public int method_4486() {
        return width;
    }

    public int method_4502() {
        return height;
    }

    /** Hands presses and releases to the key bindings, as the game's keyboard does. */
    public void key(int key, int action) {
        if (action != GLFW.GLFW_REPEAT) {
            class_304.onKey(key, action == GLFW.GLFW_PRESS);
        }
    }

    void close() {
        GLFW.glfwDestroyWindow(handle);
    }
}
