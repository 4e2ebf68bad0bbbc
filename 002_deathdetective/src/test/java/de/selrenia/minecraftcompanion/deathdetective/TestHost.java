/*
 * Builds a fresh host for the Death Detective tests. start clears the config and screenshots
 * folders under the working directory, creates the client and can write a settings file. It then
 * runs the loader with standard output captured, so tests can read the load text from loadOutput.
 * enterWorld must come after start: it puts an armed player into an overworld on that client.
 * history reads back the lines of the mod's archive file.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.EntrypointLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/** Starts a clean host in an empty game directory and loads Death Detective into it. */
final class TestHost {
    static final Path ROOT = Path.of("config", "minecraft-companion", "death-detective");
    static final Path HISTORY = ROOT.resolve("history.tsv");
    static final Path SETTINGS = Path.of("config", "minecraft-companion", "death-detective.properties");
    /**
     * Registered once in class_7923.field_41178, when TestHost is first used, so every test shares
     * this item and the registry's reverse map can give its id.
     */
    static final class_1792 SWORD = class_7923.field_41178.register(class_2960.method_60655("minecraft", "iron_sword"),
            new class_1792("Eisenschwert", 1.0F, 250, 2));

    /**
     * Static and overwritten by each start, so it only holds the output of the latest load.
     */
    static String loadOutput;

    private TestHost() {
    }

    static class_310 start(String settings) throws Exception {
        for (String folder : List.of("config", "screenshots")) {
            if (Files.exists(Path.of(folder))) {
                try (Stream<Path> paths = Files.walk(Path.of(folder))) {
                    // Reverse order visits children before their folders, because File.delete
                    // cannot remove a folder that still has entries.
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
        class_310 client = new class_310(new File("."));
        // With null no settings file exists after the wipe, so the mod starts without one.
        if (settings != null) {
            Files.createDirectories(SETTINGS.getParent());
            Files.writeString(SETTINGS, settings);
        }
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // Expects exactly one fabric.mod.json on the class path, the Death Detective one.
            assertEquals(List.of("death_detective"), EntrypointLoader.loadClientMods());
        } finally {
            // Restored in finally, so a failed assertion does not leave later output going into
            // the buffer.
            System.setOut(out);
        }
        loadOutput = captured.toString();
        return client;
    }

    /** A player with a sword in the hotbar and cobblestone in the main inventory, in the overworld. */
    static class_746 enterWorld(class_310 client, double x, double y, double z) {
        client.field_1687 = new class_638(class_2960.method_60655("minecraft", "overworld"));
        class_746 player = new class_746();
        player.x = x;
        player.y = y;
        player.z = z;
        player.field_7520 = 5;
        // Slot 0 is in the hotbar and slot 12 is in the main inventory, since the stub inventory
        // counts slots 0 to 8 as the hotbar.
        player.inventory.setStack(0, new class_1799(SWORD, 1));
        player.inventory.setStack(12, new class_1799(new class_1792("Bruchstein", 1.0F, 0, 0), 32));
        client.field_1724 = player;
        return player;
    }

    static List<String> history() throws Exception {
        // Files.readAllLines throws if the mod has not written the history file yet.
        return Files.readAllLines(HISTORY);
    }
}
