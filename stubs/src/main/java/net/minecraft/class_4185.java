// Stand-in for Minecraft's button: a label, a place, and an action run when it is pressed.
package net.minecraft;

public final class class_4185 {
    public final class_2561 label;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    final PressAction action;

    private class_4185(Builder builder) {
        label = builder.label;
        action = builder.action;
        x = builder.x;
        y = builder.y;
        width = builder.width;
        height = builder.height;
    }

    public static Builder method_46430(class_2561 label, PressAction action) {
        return new Builder(label, action);
    }

    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_2561 label;
        private final PressAction action;
        private int x;
        private int y;
        /**
         * Size defaults to zero, where Minecraft's builder defaults to 150 by 20.
         */
        private int width;
        private int height;

        private Builder(class_2561 label, PressAction action) {
            this.label = label;
            this.action = action;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this);
        }
    }
}
