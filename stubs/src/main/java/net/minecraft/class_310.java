// Stand-in for Minecraft's client (the host program): only the members the mods, the example and
// the tests call, doing the host's work plainly. Its loop is tick() and frame().
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import org.lwjgl.glfw.GLFW;

public final class class_310 {
    private static class_310 instance;

    public final class_327 field_1772 = new class_327();
    public class_746 field_1724;
    public class_638 field_1687;
    public class_239 field_1765;
    public class_437 field_1755;
    public final File field_1697;
    public final class_329 field_1705 = new class_329();

    // Host state that the game keeps elsewhere: the joined server and the mouse.
    public boolean singleplayer;
    public class_642 serverEntry;
    public class_634 networkHandler;
    public int mouseX;
    public int mouseY;

    // What the mods registered; a new client starts with none of it.
    public final List<class_304> keyBindings = new ArrayList<>();
    public final List<HudElement> hudElements = new ArrayList<>();
    public final List<ClientTickEvents.EndTick> tickListeners = new ArrayList<>();

    private final class_1041 window;
    private final BufferedImage framebuffer;
    private final TextureManager textures = new TextureManager();
    private int ticks;

    public class_310(File gameDirectory) {
        if (instance != null) {
            instance.window.close();
        }
        field_1697 = gameDirectory;
        window = new class_1041(960, 540);
        framebuffer = new BufferedImage(window.method_4486(), window.method_4502(), BufferedImage.TYPE_INT_ARGB);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public BufferedImage method_1522() {
        return framebuffer;
    }

    public TextureManager method_1531() {
        return textures;
    }

    public boolean method_1542() {
        return singleplayer;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
        }
    }

    /** One game tick: runs every END_CLIENT_TICK listener. */
    public void tick() {
        ticks++;
        for (ClientTickEvents.EndTick listener : List.copyOf(tickListeners)) {
            listener.onEndTick(this);
        }
    }

    /** One frame: polls input, paints the world, the HUD and the open screen, and returns the strings drawn. */
    public List<String> frame() {
        GLFW.glfwPollEvents();
        Graphics2D graphics = framebuffer.createGraphics();
        graphics.setColor(field_1687 == null ? Color.BLACK : new Color(0x78A7FF));
        graphics.fillRect(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
        graphics.dispose();
        class_332 context = new class_332(this);
        for (HudElement element : List.copyOf(hudElements)) {
            element.render(context, ticks);
        }
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, 0.0F);
        }
        return context.strings;
    }

    /** A key pressed and released, as the window's key callback hands it on. */
    public void press(int key) {
        window.key(key, GLFW.GLFW_PRESS);
        window.key(key, GLFW.GLFW_RELEASE);
    }

    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (field_1755 != null) {
            field_1755.click(x, y);
        }
    }
}
