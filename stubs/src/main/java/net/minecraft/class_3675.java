// Stand-in for Minecraft's input utilities: the input types a key binding names.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    public enum class_307 {
        field_1668
    }
}
