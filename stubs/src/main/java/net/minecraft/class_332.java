// Stand-in for Minecraft's draw context: paints into the client's framebuffer with Java2D and keeps
// the strings it drew, in order.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class class_332 {
    public final List<String> strings = new ArrayList<>();

    private final class_310 client;
    private final Graphics2D graphics;

    class_332(class_310 client) {
        this.client = client;
        this.graphics = client.method_1522().createGraphics();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        graphics.setFont(font.awtFont);
        int baseline = y + graphics.getFontMetrics().getAscent();
        if (shadow) {
            // Fixed gray shadow; Minecraft darkens the text color to a quarter, matching this only
            // for white.
            graphics.setColor(new Color(0x3F3F3F));
            graphics.drawString(text, x + 1, baseline + 1);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, baseline);
        strings.add(text);
    }

    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        String value = text.method_10858(Integer.MAX_VALUE);
        method_25294(x + 8, y - 16, x + 16 + font.method_1727(value), y - 2, 0xF0100010);
        method_51433(font, value, x + 12, y - 14, 0xFFFFFFFF, true);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        // Draws a solid square, not the item model.
        method_25294(x, y, x + 16, y + 16, 0xFF000000 | stack.method_7964().hashCode());
    }

    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack.method_7947() > 1) {
            String count = Integer.toString(stack.method_7947());
            method_51433(font, count, x + 17 - font.method_1727(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void method_25302(Object pipeline, class_2960 id, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Ignores pipeline, textureWidth and textureHeight, taking u and v as image pixels.
        BufferedImage image = client.method_1531().get(id).image.image;
        graphics.drawImage(image, x, y, x + width, y + height, (int) u, (int) v, (int) u + regionWidth, (int) v + regionHeight, null);
    }
}
