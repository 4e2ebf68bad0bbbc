package de.selrenia.minecraftcompanion.toolbrain;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class ToolBrainHud {
    private ToolBrainHud() {
    }

    public static void draw(class_332 graphics, class_310 client, int x, int y, String title, List<String> lines) {
        class_327 font = client.field_1772;
        int width = font.method_1727(title);
        for (String line : lines) {
            width = Math.max(width, font.method_1727(line));
        }

        int padding = 5;
        int lineHeight = 11;
        int right = x + width + padding * 2;
        // The title counts as one extra row; example: 4 lines at y 86 give bottom 86 + 55 + 10 =
        // 151.
        int bottom = y + lineHeight * (lines.size() + 1) + padding * 2;

        graphics.method_25294(x, y, right, bottom, 0xB0101010);
        graphics.method_25294(x, y, x + 2, bottom, 0xFF55D6A7);

        int textX = x + padding;
        int textY = y + padding;
        graphics.method_51433(font, title, textX, textY, 0xFF8FF0CF, true);
        textY += lineHeight;

        for (String line : lines) {
            graphics.method_51433(font, line, textX, textY, 0xFFF2F2F2, true);
            textY += lineHeight;
        }
    }
}
