/*
 * Registers three key bindings through Fabric and a HUD element whose callback, render, runs each
 * frame and does all input handling and drawing. Settings live in a BlockInspectorConfig loaded
 * once at startup. render flips its enabled flag and handleMovement shifts its x and y, saving
 * when enabled is toggled and when move mode is left. In move mode the panel shows controls and
 * coordinates instead of block data. Otherwise, when enabled, it lists facts about the block under
 * the hit result in field_1765 and passes them to HudPanel.draw, with a title built by humanize.
 */
package de.selrenia.minecraftcompanion.blockinspector;

import de.selrenia.minecraftcompanion.core.HudPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_1041;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

public final class BlockInspectorClient implements ClientModInitializer {

    private BlockInspectorConfig config;
    private class_304 toggleKey;
    private class_304 moveKey;
    private class_304 resetKey;

    /**
     * True while the arrow keys reposition the panel; it is not stored in config, so each start
     * begins outside move mode.
     */
    private boolean moveMode;
    /**
     * Frames still to skip before the next step while an arrow is held: 1 after a normal step, 0
     * with Shift.
     */
    private int moveCooldown;

    @Override
    public void onInitializeClient() {
        // config must be set before render can first run, because render reads it with no null
        // check.
        config = BlockInspectorConfig.load();

        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.block_inspector_deluxe.toggle",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_I,
                class_304.class_11900.field_62556
        ));

        moveKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.block_inspector_deluxe.move",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_O,
                class_304.class_11900.field_62556
        ));

        resetKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.block_inspector_deluxe.reset_position",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R,
                class_304.class_11900.field_62556
        ));

        // The lambda ignores the tick counter, and all key handling lives inside render, so keys
        // are only processed while this element is drawn.
        HudElementRegistry.addLast(
                class_2960.method_60655("block_inspector_deluxe", "block_info"),
                (graphics, tickCounter) -> render(graphics)
        );

        System.out.println("[Block Inspector Deluxe] 1.0.0 geladen");
    }

    private void render(class_332 graphics) {
        // Loops until method_1436 returns false, flipping once per true result; an even number of
        // trues leaves enabled unchanged but still saves.
        while (toggleKey.method_1436()) {
            config.enabled = !config.enabled;
            config.save();
        }

        // Leaving move mode saves the position; clearing the cooldown lets the first held arrow
        // move at once.
        while (moveKey.method_1436()) {
            moveMode = !moveMode;
            moveCooldown = 0;
            if (!moveMode) {
                config.save();
            }
        }

        class_310 client = class_310.method_1551();

        if (moveMode) {
            // Reset only acts in move mode, and the reset position is not saved until move mode
            // ends.
            while (resetKey.method_1436()) {
                config.x = 8;
                config.y = 8;
                moveCooldown = 0;
            }

            handleMovement(client);

            List<String> lines = new ArrayList<>();
            lines.add("Pfeiltasten = verschieben");
            lines.add("Shift = schneller");
            lines.add("R = Position zuruecksetzen");
            lines.add("O = speichern & beenden");
            lines.add("X / Y: " + config.x + " / " + config.y);

            HudPanel.draw(
                    graphics,
                    client,
                    config.x,
                    config.y,
                    "Block Inspector [VERSCHIEBEN]",
                    lines
            );

            // Returning here hides block info while moving, whatever enabled says.
            return;
        }

        // Calls method_1436 until false here too, as in move mode, so the reset branch above only
        // handles results from while move mode is on.
        while (resetKey.method_1436()) {
            // Im normalen Anzeige-Modus ohne Funktion.
        }

        if (!config.enabled) {
            return;
        }

        // Both must be non-null; field_1687 is used below as the world to read the block from.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        class_239 hit = client.field_1765;

        // A missed ray is a block hit too, ending at whatever lies at the end of reach (such as
        // water), so only a real block hit counts.
        if (!(hit instanceof class_3965 blockHit) || hit.method_17783() != class_239.class_240.field_1332) {
            return;
        }

        class_2338 pos = blockHit.method_17777();
        class_1922 world = client.field_1687;
        class_2680 state = world.method_8320(pos);

        if (state == null || state.method_26215()) {
            return;
        }

        class_2248 block = state.method_26204();
        class_2960 blockId = class_7923.field_41175.method_10221(block);
        // The fallback "unbekannt" has no colon or underscore, so humanize turns it into the title
        // "Unbekannt".
        String idText = blockId == null ? "unbekannt" : blockId.toString();

        List<String> lines = new ArrayList<>();
        lines.add("ID: " + idText);
        lines.add("Pos: " + pos.method_10263() + " / " + pos.method_10264() + " / " + pos.method_10260());

        float hardness = state.method_26214(world, pos);
        // A negative hardness is shown as "unzerstoerbar"; others go through format, so 1.5 shows
        // "1.5" and 2.0 shows "2".
        lines.add("Haerte: " + (hardness < 0.0F ? "unzerstoerbar" : format(hardness)));
        lines.add("Lichtemission: " + state.method_26213());
        lines.add("Korrektes Tool noetig: " + (state.method_29291() ? "Ja" : "Nein"));

        Map<class_2769<?>, Comparable<?>> states = state.method_11656();

        if (config.showBlockStates && states != null && !states.isEmpty()) {
            lines.add("States:");

            int count = 0;

            for (Map.Entry<class_2769<?>, Comparable<?>> entry : states.entrySet()) {
                // The ellipsis appears only if an entry remains past the cap; exactly
                // maxStateLines entries print without it, and a cap of 0 gives "States:" followed
                // only by "  ...".
                if (count >= config.maxStateLines) {
                    lines.add("  ...");
                    break;
                }

                lines.add("  " + entry.getKey().method_11899() + " = " + valueName(entry.getKey(), entry.getValue()));
                count++;
            }
        }

        HudPanel.draw(
                graphics,
                client,
                config.x,
                config.y,
                humanize(idText),
                lines
        );
    }

    /**
     * Reads the arrow and Shift keys straight from GLFW using the window handle, not through
     * registered bindings, then moves the panel 2 or 8 units per step and clamps it.
     */
    private void handleMovement(class_310 client) {
        class_1041 window = client.method_22683();

        if (window == null) {
            return;
        }

        long handle = window.method_4490();

        boolean left = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT) == GLFW.GLFW_PRESS;
        boolean right = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT) == GLFW.GLFW_PRESS;
        boolean up = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_UP) == GLFW.GLFW_PRESS;
        boolean down = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_DOWN) == GLFW.GLFW_PRESS;

        boolean fast = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;

        boolean pressed = left || right || up || down;

        // Releasing every arrow clears the cooldown, so the next press moves immediately.
        if (!pressed) {
            moveCooldown = 0;
            return;
        }

        // With cooldown 1, a held arrow moves on one frame, skips the next and moves again.
        if (moveCooldown > 0) {
            moveCooldown--;
            return;
        }

        int step = fast ? 8 : 2;

        // Opposite arrows cancel out, and two perpendicular arrows move diagonally in a single
        // step.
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

        // Keeps 40 by 20 units clear of the far edges given by method_4486 and method_4502;
        // Math.max(0, …) stops a tiny window giving a negative bound, and a width of 854 gives
        // maxX 814.
        int maxX = Math.max(0, window.method_4486() - 40);
        int maxY = Math.max(0, window.method_4502() - 20);

        config.x = Math.max(0, Math.min(config.x, maxX));
        config.y = Math.max(0, Math.min(config.y, maxY));

        moveCooldown = fast ? 0 : 1;
    }

    /**
     * Raw types let a property and its value, captured as two separate wildcards in render, be
     * passed together to method_11901.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String valueName(class_2769 property, Comparable value) {
        return property.method_11901(value);
    }

    /**
     * Drops any namespace up to the first colon, treats '-' as '_', capitalises each non-empty
     * segment and lowercases the rest, so "minecraft:oak_log" becomes "Oak Log"; if nothing
     * remains, as for "minecraft:", the id is returned unchanged.
     */
    private static String humanize(String id) {
        String path = id;

        int separator = path.indexOf(':');

        if (separator >= 0) {
            path = path.substring(separator + 1);
        }

        String[] parts = path.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();

        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(' ');
            }

            builder.append(Character.toUpperCase(part.charAt(0)));

            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }

        return builder.isEmpty() ? id : builder.toString();
    }

    /**
     * Values within 0.0001 of a whole number print as integers; others get two decimals, then
     * trailing zeros and a bare dot are stripped, so 0.5 becomes "0.50" and then "0.5".
     */
    private static String format(float value) {
        if (Math.abs(value - Math.round(value)) < 0.0001F) {
            return Integer.toString(Math.round(value));
        }

        return String.format(Locale.ROOT, "%.2f", value)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }
}
