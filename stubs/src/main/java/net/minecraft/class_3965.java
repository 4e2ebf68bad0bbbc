// Stand-in for Minecraft's block hit result: the crosshair on a block, or a ray that ended at one without a hit.
package net.minecraft;

public final class class_3965 extends class_239 {
    private final class_2338 pos;
    private final class_240 type;

    public class_3965(class_2338 pos) {
        this(pos, class_240.field_1332);
    }

    private class_3965(class_2338 pos, class_240 type) {
        this.pos = pos;
        this.type = type;
    }

    /** A missed hit: the ray ended at pos without hitting a block within reach. */
    public static class_3965 method_17778(class_2338 pos) {
        return new class_3965(pos, class_240.field_1333);
    }

    public class_2338 method_17777() {
        return pos;
    }

    @Override
    public class_240 method_17783() {
        return type;
    }
}
