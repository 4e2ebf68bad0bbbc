// Stand-in for Minecraft's client network handler: the joined server and its scoreboard.
package net.minecraft;

public final class class_634 {
    public final class_269 scoreboard = new class_269();
    private final class_642 serverEntry;

    public class_634(class_642 serverEntry) {
        this.serverEntry = serverEntry;
    }

    public class_642 method_45734() {
        return serverEntry;
    }

    public class_269 method_55823() {
        return scoreboard;
    }
}
