// Stand-in for Minecraft's block: its hardness, light, whether it needs the right tool and the
// tool tier that drops it.
package net.minecraft;

public final class class_2248 {
    public static final class_2248 AIR = new class_2248(0.0F, 0, false, 0);

    final float hardness;
    final int luminance;
    final boolean requiresTool;
    final int tier;

    public class_2248(float hardness, int luminance, boolean requiresTool, int tier) {
        this.hardness = hardness;
        this.luminance = luminance;
        this.requiresTool = requiresTool;
        this.tier = tier;
    }
}
