// Stand-in for Minecraft's render pipelines: the one constant the mods name.
package net.minecraft;

public final class class_10799 {
    public static final String field_56883 = "gui_textured";

    private class_10799() {
    }
}
