/*
 * Holds the mod's settings as public fields and stores them in a properties file under
 * config/minecraft-companion, relative to the working directory. load writes a defaults file when
 * none exists; otherwise it reads each key with its own fallback. save rewrites every field. Both
 * swallow I/O errors, so the game keeps running on defaults or on values already in memory.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public final class DeathDetectiveConfig {
    private static final Path FILE = Paths.get("config", "minecraft-companion", "death-detective.properties");

    public boolean enabled = true;
    public boolean autoScreenshot = true;
    public int noticeSeconds = 15;
    public int x = 8;
    public int y = 86;

    /**
     * If reading fails partway, fields parsed before the failure keep their new values and the
     * rest stay at their defaults. Only noticeSeconds is clamped to 3..120, so 0 becomes 3 and 500
     * becomes 120; x and y are clamped later, while the box is being moved.
     */
    public static DeathDetectiveConfig load() {
        DeathDetectiveConfig config = new DeathDetectiveConfig();
        if (!Files.exists(FILE)) {
            config.save();
            return config;
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(FILE)) {
            properties.load(input);
            config.enabled = Boolean.parseBoolean(properties.getProperty("enabled", "true"));
            config.autoScreenshot = Boolean.parseBoolean(properties.getProperty("autoScreenshot", "true"));
            config.noticeSeconds = parseInt(properties.getProperty("noticeSeconds"), 15);
            config.x = parseInt(properties.getProperty("x"), 8);
            config.y = parseInt(properties.getProperty("y"), 86);
        } catch (Exception ignored) {
        }
        config.noticeSeconds = Math.max(3, Math.min(120, config.noticeSeconds));
        return config;
    }

    public void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Properties properties = new Properties();
            properties.setProperty("enabled", Boolean.toString(enabled));
            properties.setProperty("autoScreenshot", Boolean.toString(autoScreenshot));
            properties.setProperty("noticeSeconds", Integer.toString(noticeSeconds));
            properties.setProperty("x", Integer.toString(x));
            properties.setProperty("y", Integer.toString(y));
            try (OutputStream output = Files.newOutputStream(FILE)) {
                properties.store(output, "Death Detective settings");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * A missing key arrives as null, which Integer.parseInt rejects, so it yields the fallback
     * just like malformed text does.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
