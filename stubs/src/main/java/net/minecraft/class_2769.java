// Stand-in for Minecraft's block state property: a name, and a name for each value.
package net.minecraft;

import java.util.Locale;

public final class class_2769<T extends Comparable<T>> {
    private final String name;

    public class_2769(String name) {
        this.name = name;
    }

    public String method_11899() {
        return name;
    }

    public String method_11901(T value) {
        return String.valueOf(value).toLowerCase(Locale.ROOT);
    }
}
