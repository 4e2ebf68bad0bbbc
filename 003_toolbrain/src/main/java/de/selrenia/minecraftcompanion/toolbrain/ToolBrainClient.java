/*
 * Shows a HUD panel that, while the crosshair rests on a block, names the hotbar item with the
 * highest speed value for it, and lets the player move that panel with held keys.
 * onInitializeClient loads the config, registers eight key bindings and hooks render into the HUD,
 * so all input is handled once per drawn frame inside render. In move mode render applies key
 * steps to the shared config position and draws help text. Otherwise it ranks the nine hotbar
 * slots with isBetter and passes the result lines to ToolBrainHud.draw. The config is saved when
 * the enabled flag is toggled and when move mode ends.
 */
package de.selrenia.minecraftcompanion.toolbrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import org.lwjgl.glfw.GLFW;

public final class ToolBrainClient implements ClientModInitializer {
    public static final String MOD_ID = "tool_brain";

    private static final class_304.class_11900 KEY_CATEGORY = class_304.class_11900.method_74698(
        class_2960.method_60655(MOD_ID, "controls"));

    private ToolBrainConfig config;
    private class_304 toggleKey;
    private class_304 moveModeKey;
    private class_304 resetKey;
    private class_304 moveLeftKey;
    private class_304 moveRightKey;
    private class_304 moveUpKey;
    private class_304 moveDownKey;
    private class_304 fastMoveKey;
    /**
     * True while the panel is being repositioned; it is not persisted, so each session starts
     * outside move mode.
     */
    private boolean moveMode;
    /**
     * Frames to skip before the next held-key step: 1 after a normal step, so a held key moves the
     * panel every other frame, and 0 after a fast step.
     */
    private int moveCooldown;

    @Override
    public void onInitializeClient() {
        config = ToolBrainConfig.load();
        toggleKey = register("key.tool_brain.toggle", GLFW.GLFW_KEY_B);
        moveModeKey = register("key.tool_brain.move_mode", GLFW.GLFW_KEY_N);
        resetKey = register("key.tool_brain.reset_position", GLFW.GLFW_KEY_M);
        moveLeftKey = register("key.tool_brain.move_left", GLFW.GLFW_KEY_LEFT);
        moveRightKey = register("key.tool_brain.move_right", GLFW.GLFW_KEY_RIGHT);
        moveUpKey = register("key.tool_brain.move_up", GLFW.GLFW_KEY_UP);
        moveDownKey = register("key.tool_brain.move_down", GLFW.GLFW_KEY_DOWN);
        fastMoveKey = register("key.tool_brain.fast_move", GLFW.GLFW_KEY_LEFT_SHIFT);
        // render runs for every HUD frame, so key presses are polled there, and the panel is drawn
        // last in the HUD element order.
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "tool_hint"), (graphics, tickCounter) -> render(graphics));
        System.out.println("[Tool Brain] 1.0.0 loaded");
    }

    private class_304 register(String name, int key) {
        return KeyBindingHelper.registerKeyBinding(new class_304(name, class_3675.class_307.field_1668, key, KEY_CATEGORY));
    }

    private void render(class_332 graphics) {
        // The loop drains every queued press, so two presses within one frame toggle twice and
        // leave the flag as it was; each toggle is written to disk at once.
        while (toggleKey.method_1436()) {
            config.enabled = !config.enabled;
            config.save();
        }

        while (moveModeKey.method_1436()) {
            moveMode = !moveMode;
            moveCooldown = 0;
            // Position changes are written only when move mode is left, not after each step.
            if (!moveMode) {
                config.save();
            }
        }

        class_310 client = class_310.method_1551();
        if (moveMode) {
            // The reset values match the defaults in ToolBrainConfig.
            while (resetKey.method_1436()) {
                config.x = 8;
                config.y = 86;
                moveCooldown = 0;
            }
            handleMovement(client);

            List<String> lines = new ArrayList<>();
            lines.add(keyName(moveLeftKey) + " / " + keyName(moveRightKey) + " = links / rechts");
            lines.add(keyName(moveUpKey) + " / " + keyName(moveDownKey) + " = hoch / runter");
            lines.add(keyName(fastMoveKey) + " halten = schneller");
            lines.add(keyName(resetKey) + " = Position zuruecksetzen");
            lines.add(keyName(moveModeKey) + " = speichern & beenden");
            lines.add("X / Y: " + config.x + " / " + config.y);
            ToolBrainHud.draw(graphics, client, config.x, config.y, "Tool Brain [VERSCHIEBEN]", lines);
            return;
        }

        // Without draining here, a reset press made outside move mode would stay queued and reset
        // the position as soon as move mode is entered.
        while (resetKey.method_1436()) {
            // Tastendruecke ausserhalb des Verschiebmodus verwerfen.
        }

        // Nothing is drawn at all while disabled, not even the no-tool hint.
        if (!config.enabled || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        // A missed ray is a block hit too, so only a real block hit counts.
        if (!(client.field_1765 instanceof class_3965 blockHit) || blockHit.method_17783() != class_239.class_240.field_1332) {
            return;
        }

        class_2680 state = client.field_1687.method_8320(blockHit.method_17777());
        if (state == null || state.method_26215()) {
            return;
        }

        class_1661 inventory = client.field_1724.method_31548();
        if (inventory == null) {
            return;
        }

        // bestSpeed starts at 1.0, so a stack must exceed 1 by more than 0.0001 to win on speed
        // alone; stacks equal to 1 can still be picked through the tie-break, because
        // bestDurability -1 loses to any real durability. Such picks are then caught by the
        // no-tool check below.
        int bestSlot = -1;
        class_1799 bestStack = null;
        float bestSpeed = 1.0F;
        boolean bestHarvest = false;
        int bestDurability = -1;

        // Only slots 0 to 8 are scanned; on a full tie the earlier slot stays, since isBetter
        // needs a strict gain.
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack == null || stack.method_7960()) {
                continue;
            }
            float speed = stack.method_7924(state);
            boolean harvest = stack.method_7951(state);
            int durability = remainingDurability(stack);
            if (isBetter(speed, harvest, durability, bestSpeed, bestHarvest, bestDurability)) {
                bestSlot = i;
                bestStack = stack;
                bestSpeed = speed;
                bestHarvest = harvest;
                bestDurability = durability;
            }
        }

        List<String> lines = new ArrayList<>();
        // Covers both an empty hotbar and a best speed of at most 1.0001, where no hotbar item
        // raises the speed value.
        if (bestStack == null || bestSpeed <= 1.0001F) {
            lines.add("Kein spezielles Hotbar-Tool noetig");
            lines.add("Hand / aktuelles Item reicht aus");
            ToolBrainHud.draw(graphics, client, config.x, config.y, "Tool Brain", lines);
            return;
        }

        String name = bestStack.method_7964().method_10858(80);
        int selectedSlot = inventory.method_67532();
        lines.add("Beste Wahl: " + name);
        // Slots are shown 1-based; the marker appears when the selected slot already holds the
        // best stack.
        lines.add("Hotbar-Slot: " + (bestSlot + 1) + (bestSlot == selectedSlot ? "  [AKTIV]" : ""));
        lines.add("Abbau-Speed: x" + format(bestSpeed));
        lines.add("Geeignet fuer Drops: " + (bestHarvest ? "Ja" : "Nein"));

        if (config.showDurability && bestStack.method_7963()) {
            int max = bestStack.method_7936();
            // Example: max 250 and damage 230 give left 20 and percent round(8.0) = 8, which
            // triggers the warning at or below 10.
            int left = Math.max(0, max - bestStack.method_7919());
            int percent = max <= 0 ? 0 : Math.round(left * 100.0F / max);
            lines.add("Haltbarkeit: " + left + " / " + max + " (" + percent + "%)");
            if (percent <= 10) {
                lines.add("WARNUNG: Werkzeug fast kaputt!");
            }
        }

        // The comparison is shown only when the selected index is a hotbar slot other than the
        // best one; an empty selected slot counts as speed 1.
        if (config.showCurrentComparison && selectedSlot >= 0 && selectedSlot < 9 && selectedSlot != bestSlot) {
            class_1799 current = inventory.method_5438(selectedSlot);
            float currentSpeed = current == null || current.method_7960() ? 1.0F : current.method_7924(state);
            lines.add("Aktuell: x" + format(currentSpeed) + "  -> Slot " + (bestSlot + 1));
        }

        ToolBrainHud.draw(graphics, client, config.x, config.y, "Tool Brain", lines);
    }

    /**
     * Ranks by speed first, treating gaps under 0.0001 as equal. On a speed tie, a stack that can
     * harvest beats one that cannot, and with equal harvest the higher remaining durability wins.
     * Example: speeds 8.0 and 8.0, both harvesting, durability 100 against 40, so the 100 wins.
     */
    private static boolean isBetter(float speed, boolean harvest, int durability, float bestSpeed, boolean bestHarvest, int bestDurability) {
        if (speed > bestSpeed + 0.0001F) {
            return true;
        }
        if (Math.abs(speed - bestSpeed) < 0.0001F) {
            if (harvest && !bestHarvest) {
                return true;
            }
            if (harvest == bestHarvest && durability > bestDurability) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stacks for which method_7963 is false get Integer.MAX_VALUE, so they beat any stack with
     * durability on a speed and harvest tie; otherwise the remainder is clamped at 0.
     */
    private static int remainingDurability(class_1799 stack) {
        if (!stack.method_7963()) {
            return Integer.MAX_VALUE;
        }
        return Math.max(0, stack.method_7936() - stack.method_7919());
    }

    /**
     * Reads the current held state rather than queued presses, so holding a key keeps moving the
     * panel.
     */
    private void handleMovement(class_310 client) {
        boolean left = moveLeftKey.method_1434();
        boolean right = moveRightKey.method_1434();
        boolean up = moveUpKey.method_1434();
        boolean down = moveDownKey.method_1434();
        boolean fast = fastMoveKey.method_1434();

        // Releasing every direction key clears the cooldown, so the next press moves immediately.
        if (!left && !right && !up && !down) {
            moveCooldown = 0;
            return;
        }

        if (moveCooldown > 0) {
            moveCooldown--;
            return;
        }

        // Directions are applied independently, so diagonals work and opposite keys cancel out.
        int step = fast ? 8 : 2;
        if (left) {
            config.x -= step;
        }
        if (right) {
            config.x += step;
        }
        if (up) {
            config.y -= step;
        }
        if (down) {
            config.y += step;
        }

        // Clamps so the top-left corner stays at least 40 by 20 pixels inside the window size;
        // example: width 427 gives maxX 387.
        if (client.method_22683() != null) {
            int maxX = Math.max(0, client.method_22683().method_4486() - 40);
            int maxY = Math.max(0, client.method_22683().method_4502() - 20);
            config.x = Math.max(0, Math.min(config.x, maxX));
            config.y = Math.max(0, Math.min(config.y, maxY));
        }
        // A normal step moves 2 pixels and then skips one frame, while fast mode moves 8 pixels on
        // every frame.
        moveCooldown = fast ? 0 : 1;
    }

    private static String keyName(class_304 key) {
        return key.method_16007().method_10858(40);
    }

    /**
     * Whole values print without decimals (8.0 gives "8"); others print with two decimals under
     * Locale.ROOT, so the separator is a dot (1.5 gives "1.50").
     */
    private static String format(float value) {
        if (Math.abs(value - Math.round(value)) < 0.0001F) {
            return Integer.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
