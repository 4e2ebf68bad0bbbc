// Stand-in for Minecraft's player inventory: 36 main slots (0..8 the hotbar), 4 armour slots and
// the offhand.
package net.minecraft;

public final class class_1661 {
    private final class_1799[] stacks = new class_1799[41];
    public int selectedSlot;

    public int method_5439() {
        return stacks.length;
    }

    public class_1799 method_5438(int slot) {
        return stacks[slot] == null ? class_1799.EMPTY : stacks[slot];
    }

    public void setStack(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    public int method_67532() {
        return selectedSlot;
    }
}
