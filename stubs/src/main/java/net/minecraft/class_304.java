// Stand-in for Minecraft's key binding: presses queue, holding and releasing set its held state.
package net.minecraft;

import java.lang.reflect.Field;
import java.util.Locale;

import org.lwjgl.glfw.GLFW;

public class class_304 {
    private final int code;
    private int timesPressed;
    private boolean pressed;

    /**
     * Only the key code is kept; Minecraft also stores the translation key, input type and
     * category.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    /** The bound key's name, read from GLFW's own key names: GLFW_KEY_LEFT_SHIFT gives "Left Shift". */
    public class_2561 method_16007() {
        // Names come from GLFW constants, not Minecraft's translated key names.
        for (Field field : GLFW.class.getFields()) {
            try {
                if (field.getName().startsWith("GLFW_KEY_") && field.getInt(null) == code) {
                    StringBuilder name = new StringBuilder();
                    for (String word : field.getName().substring(9).toLowerCase(Locale.ROOT).split("_")) {
                        name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
                    }
                    return class_2561.method_30163(name.toString());
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return class_2561.method_30163("Key " + code);
    }

    static void onKey(int code, boolean down) {
        for (class_304 binding : class_310.method_1551().keyBindings) {
            if (binding.code == code) {
                if (down) {
                    binding.timesPressed++;
                }
                binding.pressed = down;
            }
        }
    }

    public static final class class_11900 {
        public static final class_11900 field_62556 = new class_11900();

        public static class_11900 method_74698(class_2960 id) {
            return new class_11900();
        }
    }
}
