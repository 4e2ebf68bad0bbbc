/*
 * Builds a short description of where the player is connected, using text the client already
 * shows. serverAddress and detectArea are the entry points. detectArea gathers deduplicated lines
 * from scoreboards, the player list overlay's fields and the stored server info. It then runs the
 * numbered patterns over every line before the looser world, server and game patterns, and returns
 * the first hit. Each lookup on game objects catches Throwable on its own, so a failing source
 * only drops that source.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_355;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

final class ServerContextUtil {
    /**
     * Matches a farm keyword plus a one to four digit number with at most one separator, such as
     * "Farmwelt #3" or "farm-12"; group 2 is the number.
     */
    private static final Pattern FARM = Pattern.compile("(?i)\\b(farm(?:welt|world)?|farmserver)\\s*[-#: ]?\\s*(\\d{1,4})\\b");
    private static final Pattern CITYBUILD = Pattern.compile("(?i)\\b(city\\s*build|citybuild|cb)\\s*[-#: ]?\\s*(\\d{1,4})\\b");
    /**
     * NETHER and END accept an optional farm or world word before the number, so "Nether Farmwelt
     * 2" and "End 5" both put their number in group 2.
     */
    private static final Pattern NETHER = Pattern.compile("(?i)\\b(nether(?:\\s*(?:farm|welt|world|farmwelt|farmworld))?)\\s*[-#: ]?\\s*(\\d{1,4})\\b");
    private static final Pattern END = Pattern.compile("(?i)\\b(end(?:\\s*(?:farm|welt|world|farmwelt|farmworld))?)\\s*[-#: ]?\\s*(\\d{1,4})\\b");
    /**
     * Group 2 takes up to 29 letters, digits, dots, underscores, spaces or hyphens and stops at
     * any other character, so "World: Spawn | 5" captures "Spawn " before trimming.
     */
    private static final Pattern WORLD = Pattern.compile("(?i)\\b(welt|world)\\s*[-#: ]?\\s*([a-z0-9][a-z0-9._ -]{0,28})");
    /**
     * Unlike WORLD, at least one separator must follow the keyword, so "Lobby #3" and "lobby 3"
     * match but "lobbyX" does not.
     */
    private static final Pattern SERVER = Pattern.compile("(?i)\\b(server|realm|shard|instance|channel|kanal|node|cluster|lobby|hub|zone|bereich|area)\\s*[-#: ]+\\s*([a-z0-9][a-z0-9._ -]{0,28})");
    /**
     * The number is optional, so a bare "SkyBlock" matches with group 2 null.
     */
    private static final Pattern GAME_AREA = Pattern.compile("(?i)\\b(skyblock|oneblock|survival|creative|prison|smp|plots?|plotwelt|minigame|bedwars|skywars)\\b(?:\\s*[-#: ]?\\s*(\\d{1,4}))?");

    private ServerContextUtil() {
    }

    /**
     * Tries "Singleplayer", then field_3761 of the info from method_1558, then the one reached
     * through the handler's method_45734, else "". Each step has its own catch, so an exception
     * falls through to the next source.
     */
    static String serverAddress(class_310 client) {
        if (client == null) {
            return "";
        }
        try {
            if (client.method_1542()) {
                return "Singleplayer";
            }
        } catch (Throwable ignored) {
        }
        try {
            class_642 serverInfo = client.method_1558();
            if (serverInfo != null && serverInfo.field_3761 != null) {
                return serverInfo.field_3761;
            }
        } catch (Throwable ignored) {
        }
        try {
            class_634 handler = client.method_1562();
            if (handler == null) {
                return "";
            }
            class_642 serverInfo = handler.method_45734();
            return serverInfo == null || serverInfo.field_3761 == null ? "" : serverInfo.field_3761;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Returns a label such as "Farmwelt 3" or "Lobby 2", "Singleplayer", or "" when nothing
     * matches.
     */
    static String detectArea(class_310 client) {
        if (client == null) {
            return "";
        }
        try {
            if (client.method_1542()) {
                return "Singleplayer";
            }
        } catch (Throwable ignored) {
        }

        List<String> lines = collectVisibleServerText(client);
        // A strong match on any line beats a generic match on an earlier line, so a sidebar line
        // "Lobby: 1" followed by "Farmwelt 4" gives "Farmwelt 4".
        for (String line : lines) {
            String strong = matchStrongArea(line);
            if (!strong.isBlank()) {
                return strong;
            }
        }
        for (String line : lines) {
            String generic = matchGenericArea(line);
            if (!generic.isBlank()) {
                return generic;
            }
        }
        return "";
    }

    /**
     * The insertion-ordered set drops duplicates but keeps source order, and that order decides
     * the first match: world scoreboard, handler scoreboard, player list fields, then field_3752
     * and field_3761.
     */
    private static List<String> collectVisibleServerText(class_310 client) {
        LinkedHashSet<String> lines = new LinkedHashSet<>();
        try {
            if (client.field_1687 != null) {
                collectScoreboardText(lines, client.field_1687.method_8428());
            }
        } catch (Throwable ignored) {
        }
        try {
            class_634 handler = client.method_1562();
            if (handler != null) {
                collectScoreboardText(lines, handler.method_55823());
            }
        } catch (Throwable ignored) {
        }
        try {
            class_329 hud = client.field_1705;
            if (hud != null) {
                class_355 playerListHud = hud.method_1750();
                if (playerListHud != null) {
                    addReflectedTextFields(lines, playerListHud);
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            class_642 serverInfo = client.method_1558();
            if (serverInfo != null) {
                if (serverInfo.field_3752 != null && !serverInfo.field_3752.isBlank()) {
                    lines.add(serverInfo.field_3752);
                }
                if (serverInfo.field_3761 != null && !serverInfo.field_3761.isBlank()) {
                    lines.add(serverInfo.field_3761);
                }
            }
        } catch (Throwable ignored) {
        }
        return new ArrayList<>(lines);
    }

    /**
     * The objective from method_1189 goes in first, so its lines come first; an objective reached
     * through several lookups is visited once.
     */
    private static void collectScoreboardText(Set<String> lines, class_269 scoreboard) {
        if (scoreboard == null) {
            return;
        }

        LinkedHashSet<class_266> objectives = new LinkedHashSet<>();
        try {
            class_266 sidebar = scoreboard.method_1189(class_8646.field_45157);
            if (sidebar != null) {
                objectives.add(sidebar);
            }
        } catch (Throwable ignored) {
        }
        try {
            Collection<class_266> all = scoreboard.method_1151();
            if (all != null) {
                objectives.addAll(all);
            }
        } catch (Throwable ignored) {
        }
        try {
            Map<?, ? extends class_266> byName = scoreboard.method_75282();
            if (byName != null) {
                objectives.addAll(byName.values());
            }
        } catch (Throwable ignored) {
        }

        // For each non-null objective, its method_1114 text and every entry from method_1184 feed
        // the set.
        for (class_266 objective : objectives) {
            if (objective == null) {
                continue;
            }
            try {
                addText(lines, objective.method_1114());
            } catch (Throwable ignored) {
            }
            try {
                Collection<?> entries = scoreboard.method_1184(objective);
                if (entries != null) {
                    for (Object entry : entries) {
                        addScoreEntryText(lines, scoreboard, entry);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Entries that are not class_9011 are ignored. Raw name, display text and score text are
     * added, then the strings of any team found for the entry.
     */
    private static void addScoreEntryText(Set<String> lines, class_269 scoreboard, Object entry) {
        if (!(entry instanceof class_9011 scoreboardEntry)) {
            return;
        }
        try {
            String rawName = scoreboardEntry.comp_2127();
            class_2561 displayName = scoreboardEntry.method_55387();
            class_2561 score = scoreboardEntry.comp_2129();
            String visibleName = textValue(displayName);
            String scoreText = textValue(score);

            addString(lines, rawName);
            addString(lines, visibleName);
            addString(lines, scoreText);

            // Team prefix/suffix often carry the visible sidebar text
            String key = rawName == null || rawName.isBlank() ? visibleName : rawName;
            if (key != null && !key.isBlank()) {
                // The key is the raw name unless that is blank, in which case the visible name is
                // used; a blank key skips the team lookup.
                class_268 team = scoreboard.method_1164(key);
                if (team != null) {
                    String prefix = textValue(team.method_1144());
                    String suffix = textValue(team.method_1136());
                    String teamName = textValue(team.method_1140());
                    addString(lines, prefix);
                    addString(lines, suffix);
                    addString(lines, teamName);
                    // These joins rebuild a full sidebar row: prefix "Welt: " with raw name
                    // "Spawn" gives "Welt: Spawn", which WORLD can match though neither part alone
                    // does.
                    addString(lines, prefix + rawName + suffix);
                    addString(lines, prefix + visibleName + suffix);
                    addString(lines, prefix + scoreText + suffix);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only fields declared on the holder's own runtime class are read, not inherited ones. A field
     * that cannot be opened or read is skipped by the inner catch without ending the loop.
     */
    private static void addReflectedTextFields(Set<String> lines, Object holder) {
        if (holder == null) {
            return;
        }
        try {
            for (Field field : holder.getClass().getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(holder);
                    if (value instanceof class_2561 text) {
                        addText(lines, text);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void addText(Set<String> lines, class_2561 text) {
        addString(lines, textValue(text));
    }

    /**
     * A null text or a failing conversion gives "", so callers never receive null.
     */
    private static String textValue(class_2561 text) {
        if (text == null) {
            return "";
        }
        try {
            String value = text.method_10858(500);
            return value == null ? "" : value;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Stripping codes and trimming first makes "§6Farmwelt 2 " and "Farmwelt 2" one entry; blank
     * results are dropped.
     */
    private static void addString(Set<String> lines, String raw) {
        if (raw == null) {
            return;
        }
        String clean = stripFormatting(raw).trim();
        if (!clean.isBlank()) {
            lines.add(clean);
        }
    }

    /**
     * The first find wins in the order farm, nether, end, citybuild, so "Nether Farm 2" returns
     * "Farmwelt 2" because FARM finds "Farm 2". "cb 4" becomes "CityBuild 4".
     */
    private static String matchStrongArea(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        String text = normalize(raw);
        Matcher farm = FARM.matcher(text);
        if (farm.find()) return "Farmwelt " + farm.group(2);
        Matcher nether = NETHER.matcher(text);
        if (nether.find()) return "Nether " + nether.group(2);
        Matcher end = END.matcher(text);
        if (end.find()) return "End " + end.group(2);
        Matcher city = CITYBUILD.matcher(text);
        if (city.find()) return "CityBuild " + city.group(2);
        return "";
    }

    /**
     * A WORLD or SERVER hit whose value is blank or noise falls through to the next pattern rather
     * than returning.
     */
    private static String matchGenericArea(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        String text = normalize(raw);

        Matcher worldLine = WORLD.matcher(text);
        if (worldLine.find()) {
            // The prefix keeps the matched word: "welt: Spawn" gives "Welt Spawn" and "WORLD
            // spawn" gives "World spawn".
            String prefix = worldLine.group(1).equalsIgnoreCase("welt") ? "Welt" : "World";
            String value = trimValue(worldLine.group(2));
            if (!value.isBlank() && !looksLikeNoise(value)) {
                return prefix + " " + value;
            }
        }

        Matcher server = SERVER.matcher(text);
        if (server.find()) {
            String label = titleCase(server.group(1));
            String value = trimValue(server.group(2));
            if (!value.isBlank() && !looksLikeNoise(value)) {
                return label + " " + value;
            }
        }

        // A keyword without a number yields only the title-cased keyword: "SKYBLOCK" gives
        // "Skyblock", "bedwars-2" gives "Bedwars 2".
        Matcher game = GAME_AREA.matcher(text);
        if (game.find()) {
            String label = titleCase(game.group(1));
            String value = game.group(2);
            return value == null || value.isBlank() ? label : label + " " + value;
        }

        return "";
    }

    /**
     * Underscores become spaces so word boundaries appear. "farm_12" has no boundary before "12",
     * but "farm 12" matches FARM. Leftover § signs also become spaces and whitespace runs
     * collapse.
     */
    private static String normalize(String raw) {
        return stripFormatting(raw)
                .replace('_', ' ')
                .replace('§', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    private static String trimValue(String value) {
        if (value == null) {
            return "";
        }
        String clean = value.trim().replaceAll("[|•]+$", "").trim();
        if (clean.length() > 32) {
            clean = clean.substring(0, 32).trim();
        }
        return clean;
    }

    /**
     * Rejects clock and player-count labels. For example, "World: time 12:00" captures "time 12",
     * which starts with "time " and is skipped.
     */
    private static boolean looksLikeNoise(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.equals("time") || lower.startsWith("time ")
                || lower.equals("spieler") || lower.equals("players")
                || lower.equals("online") || lower.matches("\\d+\\s*/\\s*\\d+");
    }

    /**
     * Lowercases everything, then uppercases the first letter and any letter right after a space
     * or hyphen: "SKY-block" becomes "Sky-Block".
     */
    private static String titleCase(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        String lower = raw.toLowerCase(Locale.ROOT).replace('_', ' ').trim();
        StringBuilder out = new StringBuilder(lower.length());
        boolean upper = true;
        for (int i = 0; i < lower.length(); i++) {
            char ch = lower.charAt(i);
            if (upper && Character.isLetter(ch)) {
                ch = Character.toUpperCase(ch);
            }
            out.append(ch);
            // Any other character clears the flag, so a leading digit stops the next letter being
            // raised: "2nd" stays "2nd".
            upper = ch == ' ' || ch == '-';
        }
        return out.toString();
    }

    /**
     * Removes § with one following code character (digit, a to f, k to o, r or x) in any case; a §
     * before anything else is kept.
     */
    private static String stripFormatting(String raw) {
        return raw == null ? "" : raw.replaceAll("(?i)§[0-9A-FK-ORX]", "");
    }

    /**
     * Null or blank gives "Unbekannt", any casing of "singleplayer" gives "Singleplayer", and all
     * other values pass through unchanged.
     */
    static String friendlyServerName(String value) {
        if (value == null || value.isBlank()) {
            return "Unbekannt";
        }
        if ("singleplayer".equalsIgnoreCase(value)) {
            return "Singleplayer";
        }
        return value;
    }
}
