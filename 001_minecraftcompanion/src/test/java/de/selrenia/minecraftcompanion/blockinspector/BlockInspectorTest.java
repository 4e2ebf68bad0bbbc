/*
 * Drives the block inspector end to end through a class_310 whose class_746, class_638 and
 * class_3965 are aimed at TARGET. Each test first wipes ./config, then loads client mods through
 * EntrypointLoader and compares the text lines from client.frame() after presses. loadMods can
 * write a settings file before loading, so the mod reads it at start, and it captures stdout to
 * check the load line. target registers a class_2248 under an id in class_7923.field_41175 and
 * then places it at TARGET, so the title and ID lines come from that registry entry.
 */
package de.selrenia.minecraftcompanion.blockinspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.EntrypointLoader;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class BlockInspectorTest {
    /**
     * The same relative path the config class uses, so a file written here is the one it reads.
     */
    private static final Path SETTINGS = Path.of("config", "minecraft-companion", "block-inspector.properties");
    /**
     * Every hit result in these tests points here; the panel shows it as "Pos: 3 / -60 / 12".
     */
    private static final class_2338 TARGET = new class_2338(3, -60, 12);

    private class_310 client;

    @BeforeEach
    void startHost() throws Exception {
        // Sorting paths in reverse puts children before their folders, since File.delete fails on
        // a non-empty directory; each test then starts with no settings file, so the first load
        // writes defaults.
        if (Files.exists(Path.of("config"))) {
            try (Stream<Path> paths = Files.walk(Path.of("config"))) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        client = new class_310(new File("."));
        client.field_1724 = new class_746();
        client.field_1687 = new class_638(class_2960.method_60655("minecraft", "overworld"));
        client.field_1765 = new class_3965(TARGET);
    }

    /**
     * Settings must be on disk before the mods load, because the config is read at start; null
     * leaves the folder empty so the defaults get written.
     */
    private String loadMods(String settings) throws Exception {
        if (settings != null) {
            Files.createDirectories(SETTINGS.getParent());
            Files.writeString(SETTINGS, settings);
        }
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The original stream is restored in finally, so a failed assertion does not leave
        // System.out redirected for later tests.
        System.setOut(new PrintStream(captured, true));
        try {
            assertEquals(List.of("block_inspector_deluxe"), EntrypointLoader.loadClientMods());
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    private void target(String id, class_2248 block, Map<class_2769<?>, Comparable<?>> states) {
        // Registering the id is what yields the title and ID lines; a block placed without it
        // shows the "Unbekannt" placeholder.
        class_7923.field_41175.register(class_2960.method_12829(id), block);
        client.field_1687.setBlockState(TARGET, new class_2680(block, states));
    }

    /**
     * Builds count integer states named level0, level1, and so on, with values 0, 1, and so on;
     * LinkedHashMap keeps insertion order, so the listed order is predictable.
     */
    private static Map<class_2769<?>, Comparable<?>> states(int count) {
        Map<class_2769<?>, Comparable<?>> states = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            states.put(new class_2769<Integer>("level" + i), i);
        }
        return states;
    }

    @Test
    void startRegistersKeysAndHudAndPrintsLoadLine() throws Exception {
        // Loading registers three key bindings and one HUD element.
        assertTrue(loadMods(null).contains("[Block Inspector Deluxe] 1.0.0 geladen"));
        assertEquals(3, client.keyBindings.size());
        assertEquals(1, client.hudElements.size());
    }

    @Test
    void panelDescribesTheTargetedBlock() throws Exception {
        loadMods(null);
        Map<class_2769<?>, Comparable<?>> states = new LinkedHashMap<>();
        states.put(new class_2769<String>("axis"), "Y");
        states.put(new class_2769<Boolean>("waterlogged"), false);
        target("minecraft:oak_log", new class_2248(2.0F, 0, false, 0), states);

        // The title comes from the id path, so oak_log becomes "Oak Log". The string value "Y" is
        // listed as "y", and hardness 2.0 prints without a fraction.
        assertEquals(List.of("Oak Log", "ID: minecraft:oak_log", "Pos: 3 / -60 / 12", "Haerte: 2", "Lichtemission: 0",
                "Korrektes Tool noetig: Nein", "States:", "  axis = y", "  waterlogged = false"), client.frame());
    }

    @Test
    void nothingIsDrawnOnAirWithoutTargetOrOutsideAWorld() throws Exception {
        loadMods(null);
        assertEquals(List.of(), client.frame());
        target("minecraft:stone", new class_2248(1.5F, 0, true, 1), Map.of());
        // A ray that ends at a block, such as water, without a hit within reach targets nothing.
        client.field_1765 = class_3965.method_17778(TARGET);
        assertEquals(List.of(), client.frame());
        client.field_1765 = null;
        assertEquals(List.of(), client.frame());
        client.field_1765 = new class_3965(TARGET);
        client.field_1687 = null;
        assertEquals(List.of(), client.frame());
    }

    @Test
    void numbersTitlesAndStateLinesFollowTheirRules() throws Exception {
        loadMods("maxStateLines=2\n");
        // The title splits at "-" and "_", drops the empty part from "__" and capitalises each
        // word, giving "Glow Stone Block X". Hardness 1.234 shows as 1.23. With maxStateLines=2,
        // three states list two lines and then "  ...".
        target("modded:glow-stone_block__x", new class_2248(1.234F, 15, true, 0), states(3));
        assertEquals(List.of("Glow Stone Block X", "ID: modded:glow-stone_block__x", "Pos: 3 / -60 / 12", "Haerte: 1.23",
                "Lichtemission: 15", "Korrektes Tool noetig: Ja", "States:", "  level0 = 0", "  level1 = 1", "  ..."), client.frame());

        // A negative hardness such as -1.0 is shown as "unzerstoerbar" instead of a number.
        target("minecraft:bedrock", new class_2248(-1.0F, 0, false, 0), states(2));
        assertTrue(client.frame().contains("Haerte: unzerstoerbar"));
        // Exactly maxStateLines states need no "  ...".
        assertEquals("  level1 = 1", client.frame().get(8));

        // 0.5 keeps its single decimal, and a block with no states drops the "States:" header
        // entirely.
        target("minecraft:sand", new class_2248(0.5F, 0, false, 0), Map.of());
        assertTrue(client.frame().contains("Haerte: 0.5"));
        assertTrue(!client.frame().contains("States:"));

        // A block that no registry knows is shown by a placeholder id.
        client.field_1687.setBlockState(TARGET, new class_2680(new class_2248(0.25F, 0, false, 0), Map.of()));
        assertEquals(List.of("Unbekannt", "ID: unbekannt"), client.frame().subList(0, 2));
    }

    @Test
    void toggleKeyHidesThePanelAndSavesIt() throws Exception {
        loadMods(null);
        target("minecraft:stone", new class_2248(1.5F, 0, true, 1), Map.of());
        // The toggle saves at once, so the file already reads enabled=false before any frame is
        // drawn.
        client.press(GLFW.GLFW_KEY_I);
        assertEquals(List.of(), client.frame());
        assertTrue(Files.readString(SETTINGS).contains("enabled=false"));
        client.press(GLFW.GLFW_KEY_I);
        assertEquals("Stone", client.frame().get(0));
        assertTrue(Files.readString(SETTINGS).contains("enabled=true"));
    }

    @Test
    void moveModeShowsHelpResetsAndSavesOnLeaving() throws Exception {
        loadMods("x=40\ny=50\n");
        client.press(GLFW.GLFW_KEY_R);
        client.frame();
        // O enters move mode; the frame then shows help and the position instead of block details,
        // even with no block targeted.
        client.press(GLFW.GLFW_KEY_O);
        // A reset pressed outside move mode is dropped, so the position is still the saved one.
        assertEquals(List.of("Block Inspector [VERSCHIEBEN]", "Pfeiltasten = verschieben", "Shift = schneller",
                "R = Position zuruecksetzen", "O = speichern & beenden", "X / Y: 40 / 50"), client.frame());

        // Inside move mode R resets to the defaults 8 / 8 only in memory; the file keeps x=40
        // until O leaves move mode and saves.
        client.press(GLFW.GLFW_KEY_R);
        assertTrue(client.frame().contains("X / Y: 8 / 8"));
        assertTrue(Files.readString(SETTINGS).contains("x=40"));
        client.press(GLFW.GLFW_KEY_O);
        client.frame();
        assertTrue(Files.readString(SETTINGS).contains("x=8"));
    }

    @Test
    void settingsAreWrittenWithDefaultsAndReadPerKey() throws Exception {
        loadMods(null);
        String defaults = Files.readString(SETTINGS);
        for (String entry : List.of("enabled=true", "x=8", "y=8", "showBlockStates=true", "maxStateLines=8")) {
            assertTrue(defaults.contains(entry), entry);
        }

        // A new client is built so that the second load registers against it and not against the
        // one from the first load.
        client = new class_310(new File("."));
        loadMods("x=abc\ny=30\nshowBlockStates=false\n");
        // Move mode is entered only to show the loaded position: x=abc fell back to 8, y=30 was
        // read.
        client.press(GLFW.GLFW_KEY_O);
        assertTrue(client.frame().contains("X / Y: 8 / 30"));
    }
}
