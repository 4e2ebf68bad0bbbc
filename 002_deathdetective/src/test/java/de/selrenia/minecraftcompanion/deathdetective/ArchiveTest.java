/*
 * Exercises the death archive menu that the L key opens. saveDeaths writes records through
 * DeathDetectiveStore. open presses L and ticks once so the key is handled, then asserts that a
 * DeathDetectiveMenu is the current screen. click finds a class_4185 by its label text and clicks
 * just inside its corner. Tests cover the empty archive, paging six rows at a time, selecting
 * rows, detail lines, hover text over the inventory grid, the large screenshot view, and confirmed
 * deletion of one or all deaths with their history rows, reports and screenshots.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_4185;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ArchiveTest {

    /** Saves deaths 1..count, a day apart; the newest has a red screenshot and two inventory lines. */
    private static void saveDeaths(int count) throws Exception {
        // A solid red 32 x 18 image, so one pixel read at the preview centre shows whether the
        // screenshot was drawn.
        BufferedImage red = new BufferedImage(32, 18, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = red.getGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 32, 18);
        for (int i = 1; i <= count; i++) {
            DeathRecord record = new DeathRecord();
            // epochMillis equals the index, so the record with i == count is the newest and is
            // listed first.
            record.epochMillis = i;
            record.timestamp = "2026-01-0" + i + " 10:00:00";
            record.cause = "Ertrunken";
            record.serverAddress = "play.example.net";
            // Every record names a screenshot, but only the newest one's file is written; the
            // others hit the not-found text.
            record.screenshot = "screenshots/death-detective_" + i + ".png";
            if (i == count) {
                record.serverArea = "Farmwelt 2";
                // An @v2 entry whose last field is the Base64 of the name that the hover text
                // shows.
                record.inventory.add("@v2:0:1:minecraft:iron_sword:" + Base64.getEncoder().encodeToString("Eisenschwert".getBytes(StandardCharsets.UTF_8)));
                // An older record's line, before the @v2 format.
                record.inventory.add("Hotbar 2: Diamanthelm x3");
                Files.createDirectories(Path.of("screenshots"));
                ImageIO.write(red, "png", Path.of(record.screenshot).toFile());
            }
            DeathDetectiveStore.save(record);
        }
    }

    /**
     * Reads each label through the same method_10858(100) call that click uses, so both compare
     * the same text.
     */
    private static List<String> labels(class_310 client) {
        return client.field_1755.widgets().stream().map(button -> button.label.method_10858(100)).toList();
    }

    /**
     * Matches the label exactly, leading spaces included, and clicks one pixel inside the top-left
     * corner so the click lands within the button; if nothing matches, it fails and lists every
     * label.
     */
    private static void click(class_310 client, String label) {
        for (class_4185 button : client.field_1755.widgets()) {
            if (button.label.method_10858(100).equals(label)) {
                client.click(button.x + 1, button.y + 1);
                return;
            }
        }
        fail("No button " + label + " in " + labels(client));
    }

    private static List<String> open(class_310 client) {
        client.press(GLFW.GLFW_KEY_L);
        client.tick();
        assertTrue(client.field_1755 instanceof DeathDetectiveMenu);
        return client.frame();
    }

    @Test
    void emptyArchiveSaysSoAndCloses() throws Exception {
        class_310 client = TestHost.start(null);
        List<String> lines = open(client);
        assertTrue(lines.contains("Gespeicherte Tode: 0"));
        assertTrue(lines.contains("Noch keine Todesfaelle gespeichert."));
        // Paging, close and delete-all buttons exist even with nothing saved; the delete-one and
        // screenshot buttons do not.
        assertEquals(List.of("< Vorherige", "Naechste >", "Schliessen", "Alle loeschen"), labels(client));
        // Delete-all asks first, and Abbrechen returns to the list without deleting anything.
        click(client, "Alle loeschen");
        assertTrue(client.frame().contains("ALLE gespeicherten Tode loeschen?"));
        click(client, "Abbrechen");
        click(client, "Schliessen");
        assertNull(client.field_1755);
    }

    @Test
    void archivePagesSelectsAndShowsDetailsInventoryAndScreenshot() throws Exception {
        class_310 client = TestHost.start(null);
        saveDeaths(7);
        List<String> lines = open(client);
        // The newest death is selected first as #1 of 7, and "Belegte Slots: 2" counts both
        // inventory lines, the older plain one included.
        for (String line : List.of("Gespeicherte Tode: 7", "Tod #1 von 7", "Zeit: 2026-01-07 10:00:00", "Ursache: Ertrunken",
                "Ort: 0 / 0 / 0", "Server: play.example.net", "Bereich: Farmwelt 2", "XP-Level: 0", "Belegte Slots: 2", "D", "3")) {
            assertTrue(lines.contains(line), line);
        }
        // Six rows fit on a page, newest first. "> " marks the selected row and two spaces mark
        // the others. The delete and screenshot buttons only follow the four fixed ones when a
        // death is selected.
        assertEquals(List.of("> 2026-01-07 10:00:00  Ertrunken", "  2026-01-06 10:00:00  Ertrunken", "  2026-01-05 10:00:00  Ertrunken",
                "  2026-01-04 10:00:00  Ertrunken", "  2026-01-03 10:00:00  Ertrunken", "  2026-01-02 10:00:00  Ertrunken",
                "< Vorherige", "Naechste >", "Schliessen", "Alle loeschen", "Tod loeschen", "Screenshot gross"), labels(client));
        // The preview fits the 32 x 18 image into the box right of the details, centred at 762 / 359.
        assertEquals(0xFFFF0000, client.method_1522().getRGB(762, 359));

        // The hotbar row of the grid starts at 663 / 163, in slots of 22.
        client.mouseX = 690;
        // 690 is 27 past the row start 663, so it falls in the second slot (685 to 706); 170 is 7
        // below 163, inside the row.
        client.mouseY = 170;
        // The second slot shows the item text of the older plain line.
        assertTrue(client.frame().contains("Diamanthelm x3"));
        // 668 lies in the first slot (663 to 684), whose hover text is the decoded @v2 name.
        client.mouseX = 668;
        assertTrue(client.frame().contains("Eisenschwert"));

        // The large view swaps the buttons for a back button and a close button only.
        click(client, "Screenshot gross");
        assertTrue(client.frame().contains("Death Detective - Screenshot"));
        assertEquals(List.of("< Zurueck zum Archiv", "Schliessen"), labels(client));
        click(client, "< Zurueck zum Archiv");

        // Page 2 holds only the seventh death, which becomes selected and is listed first.
        click(client, "Naechste >");
        assertTrue(client.frame().contains("Tod #7 von 7"));
        assertEquals("> 2026-01-01 10:00:00  Ertrunken", labels(client).get(0));
        // Going back to page 1 selects its first death, #1, again.
        click(client, "< Vorherige");
        assertTrue(client.frame().contains("Tod #1 von 7"));

        // Selecting the second-newest row shows the fallbacks for each missing detail: no area, a
        // screenshot path with no file, and no inventory.
        click(client, "  2026-01-06 10:00:00  Ertrunken");
        lines = client.frame();
        assertTrue(lines.contains("Tod #2 von 7"));
        assertTrue(lines.contains("Bereich: nicht erkannt"));
        assertTrue(lines.contains("Screenshot-Datei wurde nicht gefunden."));
        assertTrue(lines.contains("Keine belegten Slots gespeichert."));
    }

    @Test
    void deletingAsksFirstThenRemovesRowsReportsAndScreenshots() throws Exception {
        class_310 client = TestHost.start(null);
        saveDeaths(3);
        // An unrelated file in screenshots must survive the delete-all below.
        Files.writeString(Path.of("screenshots", "other.png"), "not a death");
        open(client);

        // Delete-one replaces the buttons with a yes/no pair until answered, and cancelling leaves
        // the screenshot in place.
        click(client, "Tod loeschen");
        assertEquals(List.of("Ja, loeschen", "Abbrechen"), labels(client));
        assertTrue(client.frame().contains("Diesen Tod wirklich loeschen?"));
        click(client, "Abbrechen");
        assertTrue(labels(client).contains("Tod loeschen"));
        assertTrue(Files.exists(Path.of("screenshots", "death-detective_3.png")));

        click(client, "Tod loeschen");
        click(client, "Ja, loeschen");
        assertTrue(client.frame().contains("Gespeicherte Tode: 2"));
        // Three lines remain: the header plus the two other deaths, and none of them starts with
        // epoch 3.
        assertEquals(3, TestHost.history().size());
        assertFalse(TestHost.history().stream().anyMatch(line -> line.startsWith("3\t")));
        // The report name is the timestamp with ":" turned into "-" and the space turned into "_".
        assertFalse(Files.exists(TestHost.ROOT.resolve("reports/death_2026-01-03_10-00-00.txt")));
        assertFalse(Files.exists(Path.of("screenshots", "death-detective_3.png")));
        // The last-death record falls back to the next newest, epoch 2.
        assertEquals(2L, DeathDetectiveStore.loadLast().epochMillis);

        click(client, "Alle loeschen");
        assertTrue(client.frame().contains("ALLE gespeicherten Tode loeschen?"));
        click(client, "Ja, loeschen");
        assertTrue(client.frame().contains("Noch keine Todesfaelle gespeichert."));
        // Delete-all removes the history file itself, the last-death record and every report,
        // while the unrelated screenshot stays.
        assertFalse(Files.exists(TestHost.HISTORY));
        assertNull(DeathDetectiveStore.loadLast());
        try (var reports = Files.list(TestHost.ROOT.resolve("reports"))) {
            assertEquals(0, reports.count());
        }
        assertTrue(Files.exists(Path.of("screenshots", "other.png")));
    }
}
