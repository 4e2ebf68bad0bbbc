// Stand-in for Minecraft's damage tracker: the message of the player's death.
package net.minecraft;

public final class class_1283 {
    public class_2561 deathMessage;

    public class_2561 method_5548() {
        return deathMessage;
    }
}
