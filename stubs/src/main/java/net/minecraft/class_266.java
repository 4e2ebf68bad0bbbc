// Stand-in for Minecraft's scoreboard objective.
package net.minecraft;

/**
 * Keeps only displayName.
 */
public final class class_266 {
    private final class_2561 displayName;

    class_266(class_2561 displayName) {
        this.displayName = displayName;
    }

    public class_2561 method_1114() {
        return displayName;
    }
}
