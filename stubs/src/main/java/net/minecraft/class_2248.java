// Stand-in for Minecraft's block: its hardness, light and whether it needs the right tool.
package net.minecraft;

public final class class_2248 {
    public static final class_2248 AIR = new class_2248(0.0F, 0, false);

    final float hardness;
    final int luminance;
    final boolean requiresTool;

    public class_2248(float hardness, int luminance, boolean requiresTool) {
        this.hardness = hardness;
        this.luminance = luminance;
        this.requiresTool = requiresTool;
    }
}
