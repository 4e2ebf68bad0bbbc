// Stand-in for Minecraft's client player.
package net.minecraft;

public final class class_746 extends class_1657 {
}
