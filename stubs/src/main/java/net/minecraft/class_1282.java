// Stand-in for Minecraft's damage source, known by its name (fall, lava, mob, ...).
package net.minecraft;

public final class class_1282 {
    private final String name;

    public class_1282(String name) {
        this.name = name;
    }

    public String method_5525() {
        return name;
    }
}
