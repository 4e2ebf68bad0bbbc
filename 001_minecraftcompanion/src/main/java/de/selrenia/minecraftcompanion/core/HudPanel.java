/*
 * Draws a titled text panel at a given position. It measures the widest of the title and lines
 * with the client's font (field_1772), fills a background sized to fit with a 2-unit accent strip
 * on the left edge, then writes the title and each line one LINE_HEIGHT below the one before.
 */
package de.selrenia.minecraftcompanion.core;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class HudPanel {

    private static final int PADDING = 5;
    private static final int LINE_HEIGHT = 11;

    private HudPanel() {
    }

    public static void draw(
            class_332 graphics,
            class_310 client,
            int x,
            int y,
            String title,
            List<String> lines
    ) {
        class_327 font = client.field_1772;

        int width = font.method_1727(title);

        for (String line : lines) {
            width = Math.max(width, font.method_1727(line));
        }

        width += PADDING * 2;

        // One row for the title plus one per line, so five lines give 10 + 11 × 6 = 76.
        int height = PADDING * 2 + LINE_HEIGHT * (lines.size() + 1);
        int background = 0xB0101010;
        int accent = 0xFFE0A52B;
        int titleColour = 0xFFFFD76A;
        int textColour = 0xFFF2F2F2;

        graphics.method_25294(x, y, x + width, y + height, background);
        // Drawn after the background, so the strip covers the background's left edge.
        graphics.method_25294(x, y, x + 2, y + height, accent);

        int textX = x + PADDING;
        int textY = y + PADDING;

        graphics.method_51433(
                font,
                title,
                textX,
                textY,
                titleColour,
                true
        );

        // Lines start one row below the title's top and step down by LINE_HEIGHT each.
        textY += LINE_HEIGHT;

        for (String line : lines) {
            graphics.method_51433(
                    font,
                    line,
                    textX,
                    textY,
                    textColour,
                    true
            );

            textY += LINE_HEIGHT;
        }
    }
}
