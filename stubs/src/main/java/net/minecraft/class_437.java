// Stand-in for Minecraft's screen: widgets added in init, cleared and re-initialised, drawn, and
// pressed by a click on them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected int field_22789;
    protected int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;

    private final List<class_4185> widgets = new ArrayList<>();

    /**
     * Drops the title, which Minecraft's screen keeps.
     */
    protected class_437(class_2561 title) {
    }

    void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    protected void method_25426() {
    }

    protected <T extends class_4185> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void method_41843() {
        widgets.clear();
        method_25426();
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4185 widget : widgets) {
            context.method_25294(widget.x, widget.y, widget.x + widget.width, widget.y + widget.height, 0xFF6F6F6F);
            context.method_51433(field_22793, widget.label.method_10858(Integer.MAX_VALUE), widget.x + 4, widget.y + 6, 0xFFFFFFFF, true);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // A flat translucent fill; Minecraft draws a blurred or textured background.
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public List<class_4185> widgets() {
        return List.copyOf(widgets);
    }

    void click(int x, int y) {
        for (class_4185 widget : List.copyOf(widgets)) {
            if (x >= widget.x && x < widget.x + widget.width && y >= widget.y && y < widget.y + widget.height) {
                widget.action.onPress(widget);
                return;
            }
        }
    }
}
