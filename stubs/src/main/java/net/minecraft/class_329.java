// Stand-in for Minecraft's in-game HUD, which holds the tab list.
package net.minecraft;

public final class class_329 {
    private final class_355 playerList = new class_355();

    public class_355 method_1750() {
        return playerList;
    }
}
