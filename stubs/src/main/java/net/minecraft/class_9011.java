// Stand-in for Minecraft's scoreboard entry: its owner, the score text and the shown name.
package net.minecraft;

public record class_9011(String comp_2127, class_2561 comp_2129, class_2561 shownName) {
    public class_2561 method_55387() {
        return shownName != null ? shownName : class_2561.method_30163(comp_2127);
    }
}
