// Stand-in for Minecraft's registry: values and their ids, both ways.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class Registry<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();

    /**
     * A duplicate id overwrites here; Minecraft's registry rejects it.
     */
    public T register(class_2960 id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    /** Declared as Object: the mods test the result with instanceof, which javac 17 refuses on the exact type. */
    public Object method_63535(class_2960 id) {
        return byId.get(id);
    }
}
