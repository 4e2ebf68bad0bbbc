// Stand-in for Minecraft's text: a plain string.
package net.minecraft;

/**
 * Plain string only, unlike Minecraft's styled text.
 */
public final class class_2561 {
    private final String value;

    private class_2561(String value) {
        this.value = value;
    }

    public static class_2561 method_30163(String value) {
        return new class_2561(value == null ? "" : value);
    }

    public String method_10858(int length) {
        return value.length() <= length ? value : value.substring(0, length);
    }
}
