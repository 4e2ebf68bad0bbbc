/*
 * Persists death records under a config directory relative to the working directory, in three
 * forms: a properties file for the latest death, an append-only tab-separated history with a
 * header row, and one text report per death named from its timestamp. save writes all three.
 * loadRecent reads history newest first, takes each inventory back from the matching report, and
 * falls back to the properties file. delete rewrites history without the target, removes its
 * report and screenshot, then rebuilds the latest-death file from the newest remaining row. Most
 * failures are swallowed, so callers see null, an empty list or false.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class DeathDetectiveStore {
	private static final Path ROOT = Paths.get("config", "minecraft-companion", "death-detective");
	private static final Path LAST = ROOT.resolve("last-death.properties");
	private static final Path HISTORY = ROOT.resolve("history.tsv");
	private static final Path REPORTS = ROOT.resolve("reports");
	private static final Path INSTANT_RESPAWN_DEBUG = ROOT.resolve("instant-respawn-debug.log");

	private DeathDetectiveStore() {
	}

	/**
	 * Appends one timestamped line, with a null message written as empty; any failure is ignored,
	 * so debug logging never interrupts the caller.
	 */
	public static void debugInstantRespawn(String message) {
		try {
			Files.createDirectories(ROOT);
			final String line = LocalDateTime.now() + " | " + (message == null ? "" : message) + System.lineSeparator();
			Files.writeString(INSTANT_RESPAWN_DEBUG, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (final Exception ignored) {
			// ignore
		}
	}

	/**
	 * The three writes run in order, so an IOException in one skips the rest: if the latest-death
	 * file cannot be written, no history row or report is made. The caller is never told of the
	 * failure.
	 */
	public static void save(DeathRecord record) {
		try {
			Files.createDirectories(REPORTS);
			saveLast(record);
			appendHistory(record);
			saveReport(record);
		} catch (IOException ignored) {
		}
	}

	/**
	 * Returns null when the file is absent or any read fails; missing or malformed numbers fall
	 * back to 0.
	 */
	public static DeathRecord loadLast() {
		if (!Files.exists(LAST)) {
			return null;
		}
		Properties properties = new Properties();
		try (final InputStream stream = Files.newInputStream(LAST)) {
			properties.load(stream);
			final DeathRecord record = new DeathRecord();
			record.epochMillis = parseLong(properties.getProperty("epochMillis"), 0L);
			record.timestamp = properties.getProperty("timestamp", "");
			record.dimension = properties.getProperty("dimension", "unknown");
			record.x = parseInt(properties.getProperty("x"), 0);
			record.y = parseInt(properties.getProperty("y"), 0);
			record.z = parseInt(properties.getProperty("z"), 0);
			record.experienceLevel = parseInt(properties.getProperty("experienceLevel"), 0);
			record.cause = properties.getProperty("cause", "Unknown");
			record.damageSource = properties.getProperty("damageSource", "");
			// The cause is improved before the fallback classification below, so classify sees the
			// improved text.
			record.cause = DeathCauseUtil.improveMessage(record.cause, record.damageSource);
			// The stored type wins when present and not blank (saveLast writes a missing type as
			// blank); otherwise it is derived from the source and the already-improved cause.
			final String causeType = properties.getProperty("causeType", "");
			record.causeType = causeType.isBlank() ? DeathCauseUtil.classify(record.damageSource, record.cause) : causeType;
			record.screenshot = properties.getProperty("screenshot", "");
			record.serverAddress = properties.getProperty("serverAddress", "");
			record.serverArea = properties.getProperty("serverArea", "");
			// The count bounds the loop and gaps are tolerated: a count of 3 with only entries 0
			// and 2 present yields two items.
			final int count = parseInt(properties.getProperty("inventory.count"), 0);
			for (int i = 0; i < count; i++) {
				final String item = properties.getProperty("inventory." + i);
				if (item != null && !item.isBlank()) {
					record.inventory.add(item);
				}
			}
			return record;
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Returns at most max(1, limit) records, newest first, so a limit of 0 or less still gives
	 * one. Without a history file, only the latest-death record is returned, if any.
	 */
	public static List<DeathRecord> loadRecent(int limit) {
		final List<DeathRecord> records = new ArrayList<>();
		if (!Files.exists(HISTORY)) {
			final DeathRecord last = loadLast();
			if (last != null) {
				records.add(last);
			}
			return records;
		}
		try {
			final List<String> lines = Files.readAllLines(HISTORY, StandardCharsets.UTF_8);
			// Rows are appended, so walking from the end gives newest first; stopping at index 1
			// skips the header row.
			for (int i = lines.size() - 1; i >= 1 && records.size() < Math.max(1, limit); i--) {
				final String line = lines.get(i);
				if (line == null || line.isBlank()) {
					continue;
				}
				// The -1 limit keeps trailing empty fields, so a row whose last server columns are
				// empty still splits into 13 parts. Rows with 9 to 12 fields are still read, and
				// absent columns get defaults.
				final String[] parts = line.split("\\t", -1);
				if (parts.length < 9) {
					continue;
				}
				final DeathRecord record = new DeathRecord();
				record.epochMillis = parseLong(parts[0], 0L);
				record.timestamp = parts[1];
				record.dimension = parts[2];
				record.x = parseInt(parts[3], 0);
				record.y = parseInt(parts[4], 0);
				record.z = parseInt(parts[5], 0);
				record.experienceLevel = parseInt(parts[6], 0);
				record.cause = parts[7];
				record.screenshot = parts[8];
				// Without a cause-type column the type comes from the cause alone; the check below
				// reclassifies it once a damage source is known.
				record.causeType = parts.length >= 10 && !parts[9].isBlank()
						? parts[9]
						: DeathCauseUtil.classify("", record.cause);
				record.damageSource = parts.length >= 11 ? parts[10] : "";
				record.cause = DeathCauseUtil.improveMessage(record.cause, record.damageSource);
				record.serverAddress = parts.length >= 12 ? parts[11] : "";
				record.serverArea = parts.length >= 13 ? parts[12] : "";
				// "Unbekannt" is the DeathRecord default, so it counts as unclassified here, like
				// a blank value.
				if ((record.causeType == null || record.causeType.isBlank() || "Unbekannt".equals(record.causeType))
						&& !record.damageSource.isBlank()) {
					record.causeType = DeathCauseUtil.classify(record.damageSource, record.cause);
				}
				loadInventoryFromReport(record);
				records.add(record);
			}
		} catch (Exception ignored) {
			// use fallback below
		}
		// The fallback also applies when every row was malformed or reading threw partway through.
		if (records.isEmpty()) {
			final DeathRecord last = loadLast();
			if (last != null) {
				records.add(last);
			}
		}
		return records;
	}

	/**
	 * Rebuilds the report name the same way saveReport does: colons become hyphens and spaces
	 * underscores, so a timestamp "T 10:15" maps to death_T_10-15.txt. Items are added to whatever
	 * the record's inventory already holds.
	 */
	private static void loadInventoryFromReport(DeathRecord record) {
		if (record.timestamp == null || record.timestamp.isBlank()) {
			return;
		}
		final String fileStamp = record.timestamp.replace(':', '-').replace(' ', '_');
		final Path report = REPORTS.resolve("death_" + fileStamp + ".txt");
		if (!Files.exists(report)) {
			return;
		}
		try {
			final List<String> lines = Files.readAllLines(report, StandardCharsets.UTF_8);
			boolean inInventory = false;
			for (String line : lines) {
				// Lines up to and including the "Inventory snapshot" heading are skipped. After
				// it, blank lines, the dashed underline and the "(empty)" marker are skipped, and
				// every other line counts as an item.
				if (!inInventory) {
					if ("Inventory snapshot".equals(line)) {
						inInventory = true;
					}
					continue;
				}
				if (line == null || line.isBlank() || line.startsWith("---") || line.equals("(empty)")) {
					continue;
				}
				record.inventory.add(line);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Properties rejects null values, so timestamp, dimension, cause and every inventory entry
	 * must be non-null. The resulting NullPointerException is not an IOException and escapes save.
	 */
	private static void saveLast(DeathRecord record) throws IOException {
		Files.createDirectories(ROOT);
		final Properties properties = new Properties();
		properties.setProperty("epochMillis", Long.toString(record.epochMillis));
		properties.setProperty("timestamp", record.timestamp);
		properties.setProperty("dimension", record.dimension);
		properties.setProperty("x", Integer.toString(record.x));
		properties.setProperty("y", Integer.toString(record.y));
		properties.setProperty("z", Integer.toString(record.z));
		properties.setProperty("experienceLevel", Integer.toString(record.experienceLevel));
		properties.setProperty("cause", record.cause);
		properties.setProperty("causeType", record.causeType == null ? "" : record.causeType);
		properties.setProperty("damageSource", record.damageSource == null ? "" : record.damageSource);
		properties.setProperty("screenshot", record.screenshot == null ? "" : record.screenshot);
		properties.setProperty("serverAddress", record.serverAddress == null ? "" : record.serverAddress);
		properties.setProperty("serverArea", record.serverArea == null ? "" : record.serverArea);
		properties.setProperty("inventory.count", Integer.toString(record.inventory.size()));
		for (int i = 0; i < record.inventory.size(); i++) {
			properties.setProperty("inventory." + i, record.inventory.get(i));
		}
		// Opened without options, so an existing file is truncated and replaced.
		try (final OutputStream stream = Files.newOutputStream(LAST)) {
			properties.store(stream, "Last Death Detective record");
		}
	}

	private static void appendHistory(DeathRecord record) throws IOException {
		Files.createDirectories(ROOT);
		// Checked before opening, because CREATE makes the file exist; the header is written only
		// with the first row.
		final boolean addHeader = !Files.exists(HISTORY);
		try (final BufferedWriter writer = Files.newBufferedWriter(HISTORY, StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
			if (addHeader) {
				writer.write("epoch\ttime\tdimension\tx\ty\tz\txp_level\tcause\tscreenshot\tcause_type\tdamage_source\tserver_address\tserver_area\n");
			}
			// clean keeps each record on one line with no stray tabs, so the column order matches
			// the header and the indices loadRecent reads.
			writer.write(record.epochMillis + "\t" + clean(record.timestamp) + "\t" + clean(record.dimension) + "\t"
					+ record.x + "\t" + record.y + "\t" + record.z + "\t" + record.experienceLevel + "\t"
					+ clean(record.cause) + "\t" + clean(record.screenshot) + "\t" + clean(record.causeType) + "\t"
					+ clean(record.damageSource) + "\t" + clean(record.serverAddress) + "\t" + clean(record.serverArea) + "\n");
		}
	}

	/**
	 * Relies on save having created the reports directory. Two deaths with the same timestamp
	 * share one report name, and the later one overwrites it. The heading, underline and "(empty)"
	 * lines are what loadInventoryFromReport looks for when reading the inventory back.
	 */
	private static void saveReport(DeathRecord record) throws IOException {
		final String fileStamp = record.timestamp.replace(':', '-').replace(' ', '_');
		try (BufferedWriter writer = Files.newBufferedWriter(REPORTS.resolve("death_" + fileStamp + ".txt"),
				StandardCharsets.UTF_8)) {
			writer.write("Death Detective Report\n");
			writer.write("======================\n");
			writer.write("Time: " + record.timestamp + "\n");
			writer.write("Cause: " + record.cause + "\n");
			writer.write("Cause type: " + (record.causeType == null ? "" : record.causeType) + "\n");
			writer.write("Damage source: " + (record.damageSource == null ? "" : record.damageSource) + "\n");
			writer.write("Dimension: " + record.dimension + "\n");
			writer.write("Coordinates: " + record.x + " / " + record.y + " / " + record.z + "\n");
			writer.write("XP Level: " + record.experienceLevel + "\n");
			writer.write("Screenshot: " + (record.screenshot == null || record.screenshot.isBlank() ? "none" : record.screenshot) + "\n");
			writer.write("Server: " + (record.serverAddress == null || record.serverAddress.isBlank() ? "unknown" : record.serverAddress) + "\n");
			writer.write("Server area: " + (record.serverArea == null || record.serverArea.isBlank() ? "unknown" : record.serverArea) + "\n\n");
			writer.write("Inventory snapshot\n");
			writer.write("------------------\n");
			if (record.inventory.isEmpty()) {
				writer.write("(empty)\n");
			} else {
				for (String entry : record.inventory) {
					writer.write(entry + "\n");
				}
			}
		}
	}

	/**
	 * Removes every history row whose first column equals the target's epoch. When that epoch is
	 * 0, rows with an equal timestamp are also removed. The header line is always kept. Returns
	 * true even when nothing matched.
	 */
	public static boolean delete(DeathRecord target, Path gameDirectory) {
		if (target == null) {
			return false;
		}
		try {
			if (Files.exists(HISTORY)) {
				final List<String> lines = Files.readAllLines(HISTORY, StandardCharsets.UTF_8);
				final List<String> kept = new ArrayList<>();
				if (!lines.isEmpty()) {
					kept.add(lines.get(0));
				}
				final String epochText = Long.toString(target.epochMillis);
				for (int i = 1; i < lines.size(); i++) {
					final String line = lines.get(i);
					if (line == null || line.isBlank()) {
						continue;
					}
					final String[] parts = line.split("\t", -1);
					boolean remove = parts.length > 0 && epochText.equals(parts[0]);
					if (!remove && target.epochMillis == 0L && parts.length > 1) {
						remove = target.timestamp.equals(parts[1]);
					}
					if (!remove) {
						kept.add(line);
					}
				}
				Files.write(HISTORY, kept, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
						StandardOpenOption.TRUNCATE_EXISTING);
			}
			deleteReport(target);
			deleteScreenshot(target, gameDirectory);
			// The latest-death file is deleted before loadRecent, so its fallback cannot return
			// the deleted record. If no history rows remain, no new file is written.
			Files.deleteIfExists(LAST);
			final List<DeathRecord> recent = loadRecent(1);
			if (!recent.isEmpty()) {
				saveLast(recent.get(0));
			}
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Screenshots are deleted first because their paths come from the history and latest-death
	 * records removed afterwards. Only regular files in the reports directory are deleted, and a
	 * failure on one report does not stop the others.
	 */
	public static boolean deleteAll(Path gameDirectory) {
		try {
			for (DeathRecord record : loadRecent(Integer.MAX_VALUE)) {
				deleteScreenshot(record, gameDirectory);
			}
			if (Files.exists(REPORTS)) {
				try (DirectoryStream<Path> reports = Files.newDirectoryStream(REPORTS)) {
					for (Path report : reports) {
						try {
							if (Files.isRegularFile(report)) {
								Files.deleteIfExists(report);
							}
						} catch (Exception ignored) {
						}
					}
				}
			}
			Files.deleteIfExists(HISTORY);
			Files.deleteIfExists(LAST);
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	private static void deleteReport(DeathRecord record) {
		if (record == null || record.timestamp == null || record.timestamp.isBlank()) {
			return;
		}
		try {
			final String fileStamp = record.timestamp.replace(':', '-').replace(' ', '_');
			Files.deleteIfExists(REPORTS.resolve("death_" + fileStamp + ".txt"));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Deletes only a relative path whose first segment is "screenshots" (any case), whose file
	 * name starts with death-detective_ and ends with .png, and which still resolves under the
	 * game's screenshots folder. For example, "screenshots/../x/death-detective_1.png" normalizes
	 * to "x/death-detective_1.png" and is rejected.
	 */
	private static void deleteScreenshot(DeathRecord record, Path gameDirectory) {
		if (record == null || gameDirectory == null || record.screenshot == null || record.screenshot.isBlank()) {
			return;
		}
		try {
			final Path relative = Paths.get(record.screenshot).normalize();
			if (relative.isAbsolute() || relative.getNameCount() < 2) {
				return;
			}
			if (!"screenshots".equalsIgnoreCase(relative.getName(0).toString())) {
				return;
			}
			final String fileName = relative.getFileName().toString();
			if (!fileName.startsWith("death-detective_") || !fileName.toLowerCase().endsWith(".png")) {
				return;
			}
			final Path screenshotRoot = gameDirectory.resolve("screenshots").normalize();
			final Path screenshot = gameDirectory.resolve(relative).normalize();
			if (screenshot.startsWith(screenshotRoot)) {
				Files.deleteIfExists(screenshot);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Tabs and line breaks become spaces so a value cannot split a history row; null becomes
	 * empty.
	 */
	private static String clean(String value) {
		return value == null ? "" : value.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}

	/**
	 * A null or malformed value throws NumberFormatException, which is caught, so the fallback is
	 * returned.
	 */
	private static int parseInt(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (Exception ignored) {
			return fallback;
		}
	}

	private static long parseLong(String value, long fallback) {
		try {
			return Long.parseLong(value);
		} catch (Exception ignored) {
			return fallback;
		}
	}
}
