// Stand-in for Minecraft's block state: a block and its property values, in order.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> properties;

    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> properties) {
        this.block = block;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    public class_2248 method_26204() {
        return block;
    }

    /**
     * Only class_2248.AIR counts; Minecraft also treats cave air and void air as air.
     */
    public boolean method_26215() {
        return block == class_2248.AIR;
    }

    public float method_26214(class_1922 world, class_2338 pos) {
        return block.hardness;
    }

    public int method_26213() {
        return block.luminance;
    }

    public boolean method_29291() {
        return block.requiresTool;
    }

    public Map<class_2769<?>, Comparable<?>> method_11656() {
        return properties;
    }
}
