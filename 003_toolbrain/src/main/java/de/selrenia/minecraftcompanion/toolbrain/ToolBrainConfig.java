/*
 * Holds the panel settings and persists them as a properties file under
 * config/minecraft-companion, a path relative to the working directory. load writes a default file
 * when none exists, and otherwise reads each key with a fallback. save rewrites every field. Both
 * ignore I/O failures, which leave the defaults in place or the changes unsaved.
 */
package de.selrenia.minecraftcompanion.toolbrain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public final class ToolBrainConfig {
    private static final Path FILE = Paths.get("config", "minecraft-companion", "tool-brain.properties");

    public boolean enabled = true;
    /**
     * The default position 8/86 is repeated in the parseInt fallbacks and in the client's reset
     * key.
     */
    public int x = 8;
    public int y = 86;
    public boolean showDurability = true;
    public boolean showCurrentComparison = true;

    public static ToolBrainConfig load() {
        ToolBrainConfig config = new ToolBrainConfig();
        if (!Files.exists(FILE)) {
            config.save();
            return config;
        }

        Properties props = new Properties();
        // A read that fails midway keeps the fields already assigned and defaults for the rest.
        try (InputStream input = Files.newInputStream(FILE)) {
            props.load(input);
            // Boolean.parseBoolean returns false for any text other than a case-insensitive
            // "true", so a typo turns the setting off.
            config.enabled = Boolean.parseBoolean(props.getProperty("enabled", "true"));
            config.x = parseInt(props.getProperty("x"), 8);
            config.y = parseInt(props.getProperty("y"), 86);
            config.showDurability = Boolean.parseBoolean(props.getProperty("showDurability", "true"));
            config.showCurrentComparison = Boolean.parseBoolean(props.getProperty("showCurrentComparison", "true"));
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
            props.setProperty("showDurability", Boolean.toString(showDurability));
            props.setProperty("showCurrentComparison", Boolean.toString(showCurrentComparison));
            try (OutputStream output = Files.newOutputStream(FILE)) {
                props.store(output, "Tool Brain settings");
            }
        } catch (IOException ignored) {
            // Write errors are ignored.
        }
    }

    /**
     * A missing key passes null, which Integer.parseInt rejects, so the fallback is returned.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
