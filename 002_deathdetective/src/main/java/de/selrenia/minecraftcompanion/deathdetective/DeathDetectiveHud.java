/*
 * Draws a translucent box with a title and lines of text at a given screen position, sized to fit
 * its widest string and a coloured stripe on the left.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class DeathDetectiveHud {
    private DeathDetectiveHud() {
    }

    /**
     * The width is the widest of the title and all lines, plus 5 px padding on each side. The
     * height allows 11 px per line plus one row for the title. For example, three lines give 10 +
     * 11 * 4 = 54 px. The stripe is 2 px wide and drawn over the background, then the text is
     * drawn top to bottom.
     */
    public static void draw(class_332 drawContext, class_310 client, int x, int y, String title, List<String> lines) {
        class_327 renderer = client.field_1772;
        int width = renderer.method_1727(title);
        for (String line : lines) {
            width = Math.max(width, renderer.method_1727(line));
        }

        int padding = 5;
        int lineHeight = 11;
        int boxWidth = width + padding * 2;
        int boxHeight = padding * 2 + lineHeight * (lines.size() + 1);

        drawContext.method_25294(x, y, x + boxWidth, y + boxHeight, 0xB0120B0E);
        drawContext.method_25294(x, y, x + 2, y + boxHeight, 0xFFE05267);

        int cursorY = y + padding;
        drawContext.method_51433(renderer, title, x + padding, cursorY, 0xFFFF8798, true);
        cursorY += lineHeight;

        for (String line : lines) {
            drawContext.method_51433(renderer, line, x + padding, cursorY, 0xFFF2F2F2, true);
            cursorY += lineHeight;
        }
    }
}
