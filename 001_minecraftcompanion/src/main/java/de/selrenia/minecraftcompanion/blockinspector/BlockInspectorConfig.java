/*
 * Holds the block inspector's five display settings and keeps them in a properties file under
 * config/minecraft-companion. load() starts from the field defaults, writes them out when no file
 * exists yet, and otherwise overrides each field from its own key. save() writes every field back
 * after creating the folder. I/O failures are swallowed in both, so a failed read leaves the
 * defaults in place.
 */
package de.selrenia.minecraftcompanion.blockinspector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public final class BlockInspectorConfig {
    /**
     * Relative, so it resolves against the working directory of the process.
     */
    private static final Path FILE = Paths.get("config", "minecraft-companion", "block-inspector.properties");

    public boolean enabled = true;
    public int x = 8;
    public int y = 8;
    public boolean showBlockStates = true;
    public int maxStateLines = 8;

    public static BlockInspectorConfig load() {
        BlockInspectorConfig config = new BlockInspectorConfig();
        if (!Files.exists(FILE)) {
            config.save();
            return config;
        }

        Properties props = new Properties();
        try (InputStream input = Files.newInputStream(FILE)) {
            props.load(input);
            // parseBoolean reads anything but a case-insensitive "true" as false; only a missing
            // key gives the default true.
            config.enabled = Boolean.parseBoolean(props.getProperty("enabled", "true"));
            // Keys fall back one by one: x=abc keeps 8 while y=30 is still read.
            config.x = parseInt(props.getProperty("x"), 8);
            config.y = parseInt(props.getProperty("y"), 8);
            config.showBlockStates = Boolean.parseBoolean(props.getProperty("showBlockStates", "true"));
            config.maxStateLines = parseInt(props.getProperty("maxStateLines"), 8);
        } catch (Exception ignored) {
            // Use defaults.
        }
        return config;
    }

    public void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Properties props = new Properties();
            props.setProperty("enabled", Boolean.toString(enabled));
            props.setProperty("x", Integer.toString(x));
            props.setProperty("y", Integer.toString(y));
            props.setProperty("showBlockStates", Boolean.toString(showBlockStates));
            props.setProperty("maxStateLines", Integer.toString(maxStateLines));
            try (OutputStream output = Files.newOutputStream(FILE)) {
                props.store(output, "Block Inspector Deluxe settings");
            }
        } catch (IOException ignored) {
            // Write errors are ignored.
        }
    }

    /**
     * parseInt throws for null, blank or out-of-range text, and each of those returns the
     * fallback; negative numbers are accepted as written.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
