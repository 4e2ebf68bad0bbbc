package de.selrenia.minecraftcompanion.toolbrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.EntrypointLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ToolBrainTest {
    private static final Path SETTINGS = Path.of("config", "minecraft-companion", "tool-brain.properties");
    /**
     * Tools made by tool() mine this block. In these tests a tool of tier 0 gets "Nein" for drops
     * and a tool of tier 1 or more gets "Ja".
     */
    private static final class_2248 STONE = new class_2248(1.5F, 0, true, 1);

    private class_310 client;
    private class_746 player;
    private String loadOutput;

    @BeforeEach
    void startHost() throws Exception {
        // Only config is wiped, so every test starts without a settings file.
        if (Files.exists(Path.of("config"))) {
            try (Stream<Path> paths = Files.walk(Path.of("config"))) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        client = new class_310(new File("."));
        client.field_1687 = new class_638(class_2960.method_60655("minecraft", "overworld"));
        client.field_1687.setBlockState(new class_2338(0, 64, 0), new class_2680(STONE, Map.of()));
        // Aims the crosshair at the stone block, which gives the HUD a target.
        client.field_1765 = new class_3965(new class_2338(0, 64, 0));
        player = new class_746();
        // Mods are not loaded here, so a test can write settings before calling loadMods.
        client.field_1724 = player;
    }

    private void loadMods(String settings) throws Exception {
        if (settings != null) {
            // Written before the entrypoint runs, because the mod reads its settings while
            // loading.
            Files.createDirectories(SETTINGS.getParent());
            Files.writeString(SETTINGS, settings);
        }
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // Only the tool_brain manifest may be found on the class path.
            assertEquals(List.of("tool_brain"), EntrypointLoader.loadClientMods());
        } finally {
            System.setOut(out);
        }
        loadOutput = captured.toString();
    }

    /**
     * Makes a tool that mines only STONE, with the damage it has already taken. For example,
     * maxDamage 100 with damage 95 leaves 5, which shows as "Haltbarkeit: 5 / 100 (5%)".
     */
    private static class_1799 tool(String name, float speed, int maxDamage, int damage, int tier) {
        class_1799 stack = new class_1799(new class_1792(name, speed, maxDamage, tier, STONE), 1);
        stack.damage = damage;
        return stack;
    }

    @Test
    void startRegistersKeysAndHudAndPrintsLoadLine() throws Exception {
        loadMods(null);
        assertTrue(loadOutput.contains("[Tool Brain] 1.0.0 loaded"));
        // Counts what the stub helpers added to the client's lists: eight key bindings and one HUD
        // element.
        assertEquals(8, client.keyBindings.size());
        assertEquals(1, client.hudElements.size());
    }

    @Test
    void bestHotbarToolIsNamedWithDurabilityWarningAndComparison() throws Exception {
        loadMods(null);
        // The torch mines nothing, so its speed on stone is 1, the same as the bare hand.
        player.inventory.setStack(0, new class_1799(new class_1792("Fackel", 1.0F, 0, 0), 1));
        player.inventory.setStack(1, tool("Steinspitzhacke", 4.0F, 131, 0, 1));
        player.inventory.setStack(2, tool("Diamantspitzhacke", 8.0F, 100, 95, 3));
        // The tenth slot is outside the hotbar and never chosen.
        player.inventory.setStack(9, tool("Netheritspitzhacke", 9.0F, 2031, 0, 4));

        // Speed x8 beats x4 even with only 5 uses left. The slot is shown 1-based, so index 2 is
        // "Slot 3". "Aktuell: x1" comes from the torch in the selected slot 0.
        assertEquals(List.of("Tool Brain", "Beste Wahl: Diamantspitzhacke", "Hotbar-Slot: 3", "Abbau-Speed: x8",
                "Geeignet fuer Drops: Ja", "Haltbarkeit: 5 / 100 (5%)", "WARNUNG: Werkzeug fast kaputt!",
                "Aktuell: x1  -> Slot 3"), client.frame());

        // Selecting the best slot marks its line and removes the comparison line.
        player.inventory.selectedSlot = 2;
        List<String> lines = client.frame();
        assertTrue(lines.contains("Hotbar-Slot: 3  [AKTIV]"));
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("Aktuell:")));
    }

    @Test
    void nothingBeatsTheHandOrNothingIsTargeted() throws Exception {
        loadMods(null);
        player.inventory.setStack(0, new class_1799(new class_1792("Fackel", 1.0F, 0, 0), 1));
        // The torch is no faster than the hand, so only the two-line fallback appears.
        assertEquals(List.of("Tool Brain", "Kein spezielles Hotbar-Tool noetig", "Hand / aktuelles Item reicht aus"), client.frame());

        // Three empty frames follow: nothing was placed at (5, 5, 5), then a hit built by
        // method_17778, then no player.
        client.field_1765 = new class_3965(new class_2338(5, 5, 5));
        assertEquals(List.of(), client.frame());
        client.field_1765 = class_3965.method_17778(new class_2338(0, 64, 0));
        assertEquals(List.of(), client.frame());
        client.field_1724 = null;
        client.field_1765 = new class_3965(new class_2338(0, 64, 0));
        assertEquals(List.of(), client.frame());
    }

    @Test
    void equalSpeedGoesToDropsThenDurabilityThenTheEarlierSlot() throws Exception {
        loadMods(null);
        // All four 6.0 tools tie on speed. Holz loses on drops at tier 0. A has 50 uses left while
        // B and C have 150 each. B comes before C by slot.
        player.inventory.setStack(0, tool("Holzspitzhacke", 6.0F, 60, 0, 0));
        player.inventory.setStack(1, tool("Eisenspitzhacke A", 6.0F, 250, 200, 2));
        player.inventory.setStack(2, tool("Eisenspitzhacke B", 6.0F, 250, 100, 2));
        player.inventory.setStack(3, tool("Eisenspitzhacke C", 6.0F, 250, 100, 2));
        player.inventory.setStack(4, tool("Steinspitzhacke", 4.0F, 131, 0, 1));
        assertTrue(client.frame().contains("Beste Wahl: Eisenspitzhacke B"));

        // Speed comes first: 12.0 wins even at tier 0, and drops only break ties.
        player.inventory.setStack(8, tool("Goldspitzhacke", 12.0F, 32, 0, 0));
        List<String> lines = client.frame();
        assertTrue(lines.contains("Beste Wahl: Goldspitzhacke"));
        assertTrue(lines.contains("Geeignet fuer Drops: Nein"));
    }

    @Test
    void toggleKeyHidesTheBoxAndSavesIt() throws Exception {
        loadMods(null);
        // B toggles the box, and each toggle is written to the settings file at once.
        client.press(GLFW.GLFW_KEY_B);
        assertEquals(List.of(), client.frame());
        assertTrue(Files.readString(SETTINGS).contains("enabled=false"));

        client.press(GLFW.GLFW_KEY_B);
        assertFalse(client.frame().isEmpty());
        assertTrue(Files.readString(SETTINGS).contains("enabled=true"));
    }

    @Test
    void moveModeMovesWithHeldKeysResetsAndSavesOnLeaving() throws Exception {
        loadMods(null);
        // N starts move mode, which marks the title line.
        client.press(GLFW.GLFW_KEY_N);
        assertEquals("Tool Brain [VERSCHIEBEN]", client.frame().get(0));

        // The key stays held until its release. After three frames x has gone from the default 8
        // to 12.
        client.method_22683().key(GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_PRESS);
        client.frame();
        client.frame();
        assertTrue(client.frame().contains("X / Y: 12 / 86"));
        // Shift is added to the held arrow, and 200 more frames are enough to reach the right-hand
        // limit.
        client.method_22683().key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS);
        for (int i = 0; i < 200; i++) {
            client.frame();
        }
        // The window is 960 wide and at least 40 units of the box stay on screen.
        assertTrue(client.frame().contains("X / Y: 920 / 86"));
        client.method_22683().key(GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_RELEASE);
        // Moving alone does not save, so the file still holds the old x after release.
        assertTrue(Files.readString(SETTINGS).contains("x=8"));

        // Pressing N again leaves move mode, and the new position is in the file after the next
        // frame.
        client.press(GLFW.GLFW_KEY_N);
        client.frame();
        assertTrue(Files.readString(SETTINGS).contains("x=920"));

        client.press(GLFW.GLFW_KEY_N);
        // M resets the box to its default 8 / 86 while in move mode.
        client.press(GLFW.GLFW_KEY_M);
        assertTrue(client.frame().contains("X / Y: 8 / 86"));
        client.press(GLFW.GLFW_KEY_N);
        client.frame();
        assertTrue(Files.readString(SETTINGS).contains("x=8"));
    }

    @Test
    void settingsAreWrittenWithDefaultsAndReadPerKey() throws Exception {
        loadMods(null);
        // The first load writes every default, including keys the test never set.
        assertTrue(Files.readString(SETTINGS).contains("showCurrentComparison=true"));

        // A new client and world for a second load; the player from startHost is reused.
        client = new class_310(new File("."));
        client.field_1687 = new class_638(class_2960.method_60655("minecraft", "overworld"));
        client.field_1687.setBlockState(new class_2338(0, 64, 0), new class_2680(STONE, Map.of()));
        client.field_1765 = new class_3965(new class_2338(0, 64, 0));
        client.field_1724 = player;
        // "abc" is not a number, so x keeps its default of 8 while y=40 still applies. The
        // expected lines lack the durability and current-item lines because both are switched off.
        loadMods("x=abc\ny=40\nshowDurability=false\nshowCurrentComparison=false\n");
        player.inventory.setStack(1, tool("Steinspitzhacke", 4.0F, 131, 0, 1));
        assertEquals(List.of("Tool Brain", "Beste Wahl: Steinspitzhacke", "Hotbar-Slot: 2", "Abbau-Speed: x4",
                "Geeignet fuer Drops: Ja"), client.frame());
        client.press(GLFW.GLFW_KEY_N);
        assertTrue(client.frame().contains("X / Y: 8 / 40"));
    }
}
