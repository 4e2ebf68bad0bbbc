// Stand-in for Minecraft's client world: a dimension, its block states and its scoreboard.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_638 implements class_1922 {
    private static final class_2680 AIR = new class_2680(class_2248.AIR, Map.of());

    private final class_269 scoreboard = new class_269();
    private final RegistryKey dimension;
    private final Map<class_2338, class_2680> states = new HashMap<>();

    public class_638(class_2960 dimension) {
        this.dimension = new RegistryKey(dimension);
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        states.put(pos, state);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, AIR);
    }

    public RegistryKey method_27983() {
        return dimension;
    }

    /**
     * Own scoreboard, separate from class_634's; Minecraft's client world returns the network
     * handler's.
     */
    public class_269 method_8428() {
        return scoreboard;
    }
}
