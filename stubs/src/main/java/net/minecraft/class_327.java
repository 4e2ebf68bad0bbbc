// Stand-in for Minecraft's font: measures with a Java2D font.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public final class class_327 {
    final Font awtFont = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awtFont);

    /**
     * Java2D widths, not Minecraft's own glyph widths.
     */
    public int method_1727(String text) {
        return metrics.stringWidth(text);
    }
}
