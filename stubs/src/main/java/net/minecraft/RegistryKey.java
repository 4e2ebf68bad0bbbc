// Stand-in for Minecraft's registry key, here a world's dimension.
package net.minecraft;

public final class RegistryKey {
    private final class_2960 id;

    RegistryKey(class_2960 id) {
        this.id = id;
    }

    public class_2960 method_29177() {
        return id;
    }
}
