// Stand-in for Minecraft's player: health, position, XP level, damage and inventory.
package net.minecraft;

public class class_1657 {
    public float health = 20.0F;
    public double x;
    public double y;
    public double z;
    public int field_7520;
    public class_1282 recentDamageSource;
    public final class_1283 damageTracker = new class_1283();
    public final class_1661 inventory = new class_1661();

    public float method_6032() {
        return health;
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_1283 method_6066() {
        return damageTracker;
    }

    /**
     * Never expires, unlike Minecraft, which forgets the source 40 ticks after the last hit.
     */
    public class_1282 method_6081() {
        return recentDamageSource;
    }

    public class_1661 method_31548() {
        return inventory;
    }
}
