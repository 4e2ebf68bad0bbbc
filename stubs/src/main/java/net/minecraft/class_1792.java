// Stand-in for Minecraft's item: a name and, for a tool, its mining speed, its durability and the
// blocks it suits.
package net.minecraft;

import java.util.Set;

public final class class_1792 {
    final String name;
    final float speed;
    final int maxDamage;
    private final Set<class_2248> suited;

    public class_1792(String name, float speed, int maxDamage, class_2248... suited) {
        this.name = name;
        this.speed = speed;
        this.maxDamage = maxDamage;
        this.suited = Set.of(suited);
    }

    boolean suits(class_2680 state) {
        return suited.contains(state.method_26204());
    }
}
