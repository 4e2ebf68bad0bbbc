// Stand-in for Minecraft's hit result: what the crosshair targets.
package net.minecraft;

public abstract class class_239 {
    /** The kind of hit: field_1333 missed, field_1332 a block. */
    public enum class_240 {
        field_1333,
        field_1332
    }

    public abstract class_240 method_17783();
}
