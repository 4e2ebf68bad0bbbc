// Stand-in for Minecraft's item stack: an item, a count and the damage taken.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0);

    private final class_1792 item;
    private final int count;
    public int damage;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public class_2561 method_7964() {
        return class_2561.method_30163(method_7960() ? "Air" : item.name);
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public class_1792 method_7909() {
        return item;
    }

    /** The tool's speed on a block it mines, else 1 as with the bare hand. */
    public float method_7924(class_2680 state) {
        return !method_7960() && item.mines(state) ? item.speed : 1.0F;
    }

    public boolean method_7951(class_2680 state) {
        return !method_7960() && item.dropsFrom(state);
    }

    public boolean method_7963() {
        return method_7936() > 0;
    }

    public int method_7936() {
        return method_7960() ? 0 : item.maxDamage;
    }

    public int method_7919() {
        return damage;
    }
}
