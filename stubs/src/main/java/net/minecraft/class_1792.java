// Stand-in for Minecraft's item: a name and, for a tool, its mining speed, its durability, its tier
// and the blocks it mines.
package net.minecraft;

import java.util.Set;

public final class class_1792 {
    final String name;
    final float speed;
    final int maxDamage;
    private final int tier;
    private final Set<class_2248> mined;

    public class_1792(String name, float speed, int maxDamage, int tier, class_2248... mined) {
        this.name = name;
        this.speed = speed;
        this.maxDamage = maxDamage;
        this.tier = tier;
        this.mined = Set.of(mined);
    }

    boolean mines(class_2680 state) {
        return mined.contains(state.method_26204());
    }

    boolean dropsFrom(class_2680 state) {
        return mines(state) && tier >= state.method_26204().tier;
    }
}
