// Stand-in for Minecraft's hit result: what the crosshair targets.
package net.minecraft;

public abstract class class_239 {
}
