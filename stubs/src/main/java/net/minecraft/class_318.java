// Stand-in for Minecraft's screenshot recorder: writes the framebuffer as a PNG.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public final class class_318 {
    private class_318() {
    }

    public static void method_22690(File gameDirectory, String fileName, BufferedImage framebuffer, int downscale, Consumer<class_2561> messages) {
        File file = new File(new File(gameDirectory, "screenshots"), fileName);
        try {
            file.getParentFile().mkdirs();
            // Ignores downscale and writes at once; Minecraft scales and saves on another thread.
            ImageIO.write(framebuffer, "png", file);
            messages.accept(class_2561.method_30163("Saved screenshot as " + file.getName()));
        } catch (IOException exception) {
            messages.accept(class_2561.method_30163("Couldn't save screenshot: " + exception.getMessage()));
        }
    }
}
