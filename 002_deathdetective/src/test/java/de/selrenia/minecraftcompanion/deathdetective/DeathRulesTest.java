/*
 * Checks the death rules one at a time. DeathCauseUtil.classify maps a damage source and a message
 * to a category, and improveMessage shortens a death message into a cause phrase.
 * ServerContextUtil picks the server address and the area from the scoreboard, the tab list header
 * and footer, or the server entry. DeathDetectiveStore writes history rows in HEADER's column
 * order and reads them back with their inventories. It loads older short rows with defaults,
 * deletes rows and the last-death file, and deletes only death screenshots that lie under the
 * screenshots folder.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import static de.selrenia.minecraftcompanion.deathdetective.DeathCauseUtil.classify;
import static de.selrenia.minecraftcompanion.deathdetective.DeathCauseUtil.improveMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import org.junit.jupiter.api.Test;

class DeathRulesTest {
    /**
     * Thirteen tab-separated columns; rows written by save must match this order.
     */
    private static final String HEADER = "epoch\ttime\tdimension\tx\ty\tz\txp_level\tcause\tscreenshot\tcause_type\tdamage_source\tserver_address\tserver_area";

    @Test
    void classifyChecksSourcesInRuleOrderThenTheMessage() {
        // player_explosion is an explosion and not a player attack, so the explosion rule is
        // checked first.
        assertEquals("Explosion", classify("player_explosion", ""));
        assertEquals("Spielerangriff", classify("player", ""));
        // A recognised source wins over a message that names lava.
        assertEquals("Fallschaden / Kollision", classify("falling_block", "Steve was squashed by lava"));
        // Camel-case and hyphenated source names are recognised as well.
        assertEquals("Fallschaden / Kollision", classify("flyIntoWall", ""));
        assertEquals("Void / Weltgrenze", classify("out-of-world", ""));
        assertEquals("Generischer Kill (/kill)", classify("generic_kill", ""));
        assertEquals("Generischer Schaden", classify("generic", ""));
        // An empty source leaves the message to decide.
        assertEquals("Lava", classify("", "Steve tried to swim in lava"));
        // German message words match, and the formatting code in front does not prevent it.
        assertEquals("Ertrinken", classify(null, "§cSteve ertrank"));
        // An unrecognised source is shown after "Schadensquelle: ", split at the camel-case
        // boundary and the underscore, with only the first word capitalised.
        assertEquals("Schadensquelle: Bad Luck zone", classify("badLuck_zone", "Steve died"));
        // With neither a source nor a message the result is "Unbekannt".
        assertEquals("Unbekannt", classify(null, null));
    }

    @Test
    void improveMessageTurnsGermanAndEnglishPhrasingIntoShortCauses() {
        // The German passive "wurde von X getötet" becomes "Von X getötet", and the trailing
        // period is dropped.
        assertEquals("Von Zombie getötet", improveMessage("Steve wurde von Zombie getötet.", "mob"));
        assertEquals("Durch einen Pfeil erschossen", improveMessage("Steve wurde durch einen Pfeil erschossen!", ""));
        assertEquals("Ertrunken", improveMessage("Steve ertrank", ""));
        assertEquals("Von Skeleton erschossen", improveMessage("Steve was shot by Skeleton", "arrow"));
        // Formatting codes are stripped before matching, so the attacker name comes out plain.
        assertEquals("Von Zombie getötet", improveMessage("§cSteve §7was slain by §4Zombie§r", "mob"));
        // Keywords come before the attacker patterns.
        assertEquals("In Lava gestorben", improveMessage("Steve was slain by Lavaslime", "mob"));
        assertEquals("An Fallschaden gestorben", improveMessage("Steve hit the ground too hard", ""));
        assertEquals("Verbrannt", improveMessage("Steve burned to death", ""));
        // A message that only says someone died leaves the cause to the damage source.
        assertEquals("An Fallschaden gestorben", improveMessage("Alex died.", "fall"));
        // An empty message with the generic_kill source still gives a phrase.
        assertEquals("Durch /kill oder generischen Kill-Schaden gestorben", improveMessage("", "generic_kill"));
        // A bare "died" message with no source gives the unknown-cause text.
        assertEquals("Unbekannte Todesursache", improveMessage("Alex starb", ""));
        // A cactus source gives the environment-damage phrase.
        assertEquals("Umweltschaden", improveMessage("Alex was pricked", "cactus"));
        // An unmatched message drops its first word and capitalises the next.
        assertEquals("Was squashed by a falling anvil", improveMessage("Alex was squashed by a falling anvil", ""));
        // A stored cause read back keeps its phrase.
        assertEquals("Von Zombie getötet", improveMessage("Von Zombie getötet", "mob"));
        assertEquals("Ertrunken", improveMessage("Ertrunken", ""));
    }

    @Test
    void areaPrefersNumberedAreasAndTheSidebarOverGenericLabels() throws Exception {
        class_310 client = new class_310(Path.of(".").toFile());
        client.singleplayer = true;
        // In singleplayer both the area and the address are "Singleplayer".
        assertEquals("Singleplayer", ServerContextUtil.detectArea(client));
        assertEquals("Singleplayer", ServerContextUtil.serverAddress(client));

        client.singleplayer = false;
        client.networkHandler = new class_634(new class_642("Mein Server", "play.example.net"));
        assertEquals("play.example.net", ServerContextUtil.serverAddress(client));
        class_269 scoreboard = client.networkHandler.scoreboard;
        // This objective has no display slot, yet its numbered entry "CityBuild-4" is found, with
        // the hyphen turned into a space.
        class_266 other = scoreboard.addObjective("other", "Welt: Alpha |", null);
        scoreboard.addEntry(other, new class_9011("cb", null, class_2561.method_30163("CityBuild-4")));
        assertEquals("CityBuild 4", ServerContextUtil.detectArea(client));
        class_266 sidebar = scoreboard.addObjective("sidebar", "Info", class_8646.field_45157);
        // The sidebar objective takes precedence, and its entry "§a" has no text of its own.
        scoreboard.addEntry(sidebar, new class_9011("§a", null, null));
        // Only prefix, entry and suffix together give the area.
        scoreboard.addTeam("§a", new class_268(class_2561.method_30163("team"), class_2561.method_30163("§6Farm"), class_2561.method_30163("welt 2")));
        // The team's prefix, the entry and the suffix joined, with codes stripped, give "Farmwelt
        // 2".
        assertEquals("Farmwelt 2", ServerContextUtil.detectArea(client));

        // Without a scoreboard, the tab list header and footer are read instead.
        client.networkHandler = new class_634(null);
        client.field_1705.method_1750().header = class_2561.method_30163("Welt: Alpha |");
        client.field_1705.method_1750().footer = class_2561.method_30163("§eEnd #3");
        // The numbered footer wins over the header, and "#3" becomes "3".
        assertEquals("End 3", ServerContextUtil.detectArea(client));
        client.field_1705.method_1750().footer = null;
        // Without the footer, the header's colon and trailing "|" are dropped, giving "Welt
        // Alpha".
        assertEquals("Welt Alpha", ServerContextUtil.detectArea(client));
        client.field_1705.method_1750().header = class_2561.method_30163("Server: Spieler");
        client.serverEntry = new class_642("Survival Server", "mc.example.net");
        // A generic header falls through to the server entry's name, with the word "Server"
        // removed.
        assertEquals("Survival", ServerContextUtil.detectArea(client));
    }

    @Test
    void historyRowsFollowTheHeaderAndReadBackWithTheReportInventory() throws Exception {
        TestHost.start(null);
        DeathRecord record = new DeathRecord();
        record.epochMillis = 42L;
        record.timestamp = "2026-03-04 05:06:07";
        record.dimension = "minecraft:the_nether";
        record.x = 1;
        record.y = 2;
        record.z = 3;
        record.experienceLevel = 4;
        // The tab inside the cause is replaced by a space so that the columns stay aligned.
        record.cause = "In Lava\tgestorben";
        record.causeType = "Lava";
        record.damageSource = "lava";
        record.screenshot = "screenshots/death-detective_a.png";
        record.serverAddress = "play.example.net";
        record.serverArea = "Nether 1";
        record.inventory.add("@v2:3:1:minecraft:stone:U3RlaW4=");
        DeathDetectiveStore.save(record);
        // A second, empty record becomes the newest death.
        DeathDetectiveStore.save(new DeathRecord());

        List<String> history = TestHost.history();
        assertEquals(HEADER, history.get(0));
        assertEquals("42\t2026-03-04 05:06:07\tminecraft:the_nether\t1\t2\t3\t4\tIn Lava gestorben\tscreenshots/death-detective_a.png\tLava\tlava\tplay.example.net\tNether 1", history.get(1));

        // Newest first: element 0 is the empty record and element 1 is the detailed one.
        List<DeathRecord> recent = DeathDetectiveStore.loadRecent(5);
        assertEquals(2, recent.size());
        assertTrue(recent.get(0).inventory.isEmpty());
        DeathRecord read = recent.get(1);
        // Inventory is not one of the history columns, yet the older record gets it back, so it
        // comes from outside its row.
        assertEquals(List.of(42L, "2026-03-04 05:06:07", "minecraft:the_nether", 1, 2, 3, 4, "In Lava gestorben", "Lava", "lava",
                        "screenshots/death-detective_a.png", "play.example.net", "Nether 1", List.of("@v2:3:1:minecraft:stone:U3RlaW4=")),
                List.of(read.epochMillis, read.timestamp, read.dimension, read.x, read.y, read.z, read.experienceLevel, read.cause,
                        read.causeType, read.damageSource, read.screenshot, read.serverAddress, read.serverArea, read.inventory));
        // A limit of 0 still yields one record.
        assertEquals(1, DeathDetectiveStore.loadRecent(0).size());

        // Without a history the last death stands alone.
        Files.delete(TestHost.HISTORY);
        // Only the last-death record remains, and it is the empty one with epoch 0.
        assertEquals(List.of(0L), DeathDetectiveStore.loadRecent(5).stream().map(death -> death.epochMillis).toList());
        // A type saved blank is classified from the source, as in the history.
        record.causeType = null;
        DeathDetectiveStore.save(record);
        // A blank type is classified from the "lava" source, as history rows are.
        assertEquals("Lava", DeathDetectiveStore.loadLast().causeType);
    }

    @Test
    void legacyRowsLoadWithDefaultsAndDeleteByTimestamp() throws Exception {
        TestHost.start(null);
        Files.createDirectories(TestHost.ROOT);
        // Three legacy rows: one with a blank epoch and only nine columns, one with a stored type
        // "Unbekannt", and one too short to load.
        Files.write(TestHost.HISTORY, List.of(HEADER,
                "\t2020-01-01 10:00:00\tminecraft:overworld\t1\t2\t3\t4\tSteve drowned\t",
                "7\t2020-01-02 10:00:00\tminecraft:overworld\t1\t2\t3\t4\tSteve died\t\tUnbekannt\tlava",
                "8\ttoo short"));
        List<DeathRecord> recent = DeathDetectiveStore.loadRecent(10);
        assertEquals(2, recent.size());
        // A stored "Unbekannt" is reclassified from the source, "died" becomes the lava phrase,
        // and a missing area reads as empty.
        assertEquals(List.of("Lava", "In Lava gestorben", ""), List.of(recent.get(0).causeType, recent.get(0).cause, recent.get(0).serverArea));
        // The short row's drowning message yields both the type and the cause, and the blank epoch
        // reads as 0.
        assertEquals(List.of("Ertrinken", "Ertrunken", 0L), List.of(recent.get(1).causeType, recent.get(1).cause, recent.get(1).epochMillis));

        // The row with epoch 0 is deleted by its timestamp, and the too-short row is kept.
        assertTrue(DeathDetectiveStore.delete(recent.get(1), Path.of(".")));
        assertEquals(List.of(HEADER, "7\t2020-01-02 10:00:00\tminecraft:overworld\t1\t2\t3\t4\tSteve died\t\tUnbekannt\tlava", "8\ttoo short"),
                TestHost.history());
        // The last-death record now points at epoch 7.
        assertEquals(7L, DeathDetectiveStore.loadLast().epochMillis);

        assertTrue(DeathDetectiveStore.delete(recent.get(0), Path.of(".")));
        assertEquals(List.of(HEADER, "8\ttoo short"), TestHost.history());
        // Deleting the last death also removes the last-death properties file.
        assertFalse(Files.exists(TestHost.ROOT.resolve("last-death.properties")));
    }

    @Test
    void onlyDeathScreenshotsInsideTheScreenshotsFolderAreDeleted() throws Exception {
        TestHost.start(null);
        // Four cases: a path that escapes through "..", a subfolder, a name without the death
        // prefix, and a different folder.
        List<String> screenshots = List.of("screenshots/../config/death-detective_a.png", "screenshots/sub/death-detective_b.png",
                "screenshots/keep.png", "config/death-detective_c.png");
        for (String screenshot : screenshots) {
            Files.createDirectories(Path.of(screenshot).normalize().getParent());
            Files.writeString(Path.of(screenshot).normalize(), "png");
            DeathRecord record = new DeathRecord();
            record.screenshot = screenshot;
            DeathDetectiveStore.save(record);
        }
        assertTrue(DeathDetectiveStore.deleteAll(Path.of(".")));
        // Paths are compared after normalising, so only the death-prefixed file in the screenshots
        // subfolder is deleted.
        assertEquals(List.of(true, false, true, true), screenshots.stream().map(path -> Files.exists(Path.of(path).normalize())).toList());
    }
}
