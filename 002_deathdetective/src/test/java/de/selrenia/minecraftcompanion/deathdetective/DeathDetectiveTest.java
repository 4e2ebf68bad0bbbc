/*
 * Checks death detection and the last-death HUD through the client's tick loop. die sets health to
 * 0 with a message and a damage source. The next tick records the death into the history, the
 * last-death properties, a text report and a screenshot, and client.frame() then returns the HUD
 * lines. Other tests infer deaths without a message, from a replaced player or a large jump, and
 * read instant-respawn-debug.log to see which rule decided. They also cover the K key that pins
 * the stored report, move mode driven by held keys, and settings that are clamped and obeyed.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DeathDetectiveTest {

    /**
     * Death is signalled by health 0; the message and source feed the cause text and the
     * damage_source column.
     */
    private static void die(class_746 player, String message, String source) {
        player.health = 0.0F;
        player.damageTracker.deathMessage = class_2561.method_30163(message);
        player.recentDamageSource = new class_1282(source);
    }

    @Test
    void startRegistersKeysTickHudAndPrintsLoadLine() throws Exception {
        class_310 client = TestHost.start(null);
        assertTrue(TestHost.loadOutput.contains("[Death Detective] 0.7.4 loaded"));
        // Loading registers nine key bindings, one tick listener and one HUD element.
        assertEquals(9, client.keyBindings.size());
        assertEquals(1, client.tickListeners.size());
        assertEquals(1, client.hudElements.size());
    }

    @Test
    void deathIsRecordedOnceSavedAndShown() throws Exception {
        class_310 client = TestHost.start(null);
        // The server entry supplies the address, and the sidebar objective's single entry supplies
        // the area "Farmwelt 2".
        client.networkHandler = new class_634(new class_642("Mein Server", "play.example.net"));
        client.serverEntry = client.networkHandler.method_45734();
        class_266 sidebar = client.networkHandler.scoreboard.addObjective("info", "Info", class_8646.field_45157);
        client.networkHandler.scoreboard.addEntry(sidebar, new class_9011("line", null, class_2561.method_30163("Farmwelt 2")));
        // The position shown later is the one seen on these earlier ticks, floored to 10 / 64 / -4
        // (-3.2 floors to -4); moving x to 500 just before dying does not change it.
        class_746 player = TestHost.enterWorld(client, 10.7, 64.2, -3.2);
        client.tick();
        client.frame();
        player.x = 500;
        die(player, "Steve was slain by Zombie", "mob");
        // Two ticks after one death still yield one row, so history holds the header plus one
        // line.
        client.tick();
        client.tick();

        List<String> lines = client.frame();
        // The cause is the shortened phrase rather than the raw message; element 5 holds the time
        // and is read back to build file names.
        assertEquals(List.of("Death Detective - letzter Tod", "Ursache: Von Zombie getötet", "Ort: 10 / 64 / -4",
                "Bereich: Farmwelt 2", "XP-Level: 5"), lines.subList(0, 5));
        assertEquals(List.of("Inventar: 2 belegte Slots gespeichert", "Screenshot gespeichert", "K = Bericht ausblenden"), lines.subList(6, 9));
        String timestamp = lines.get(5).substring("Zeit: ".length());

        List<String> history = TestHost.history();
        assertEquals(2, history.size());
        // The row follows the header's column order, with the cause type "Mobangriff" and the raw
        // source "mob" after the screenshot path.
        assertTrue(history.get(1).endsWith("\t" + timestamp + "\tminecraft:overworld\t10\t64\t-4\t5\tVon Zombie getötet\tscreenshots/death-detective_"
                + timestamp.replace(':', '-').replace(' ', '_') + ".png\tMobangriff\tmob\tplay.example.net\tFarmwelt 2"), history.get(1));
        String sword = "@v2:0:1:minecraft:iron_sword:" + Base64.getEncoder().encodeToString("Eisenschwert".getBytes(StandardCharsets.UTF_8));
        // Properties escapes ":" and "=" in values with a backslash, so the expected stored line
        // is built with the same escapes.
        assertTrue(Files.readString(TestHost.ROOT.resolve("last-death.properties")).contains("inventory.0=" + sword.replace(":", "\\:").replace("=", "\\=")));
        String report = Files.readString(TestHost.ROOT.resolve("reports/death_" + timestamp.replace(':', '-').replace(' ', '_') + ".txt"));
        // The report lists the inventory under its heading, one entry per line, starting with the
        // sword.
        assertTrue(report.contains("Inventory snapshot\n------------------\n" + sword + "\n@v2:12:32::"), report);
        assertTrue(Files.size(Path.of("screenshots", "death-detective_" + timestamp.replace(':', '-').replace(' ', '_') + ".png")) > 0);

        // The respawn belongs to the recorded death, and a new death within 1.5 s is dropped.
        class_746 respawned = TestHost.enterWorld(client, 0, 70, 0);
        client.tick();
        die(respawned, "Steve fell from a high place", "fall");
        client.tick();
        // The second death within the window adds no row, so there is still one data line.
        assertEquals(2, TestHost.history().size());
        assertTrue(Files.readString(TestHost.ROOT.resolve("instant-respawn-debug.log")).contains("player-replaced => consumed respawn of already-recorded death"));
    }

    @Test
    void replacedPlayerFarAwayAfterDamageCountsAsDeath() throws Exception {
        class_310 client = TestHost.start(null);
        class_746 player = TestHost.enterWorld(client, 0, 64, 0);
        client.tick();
        // Dropping health to 12 marks recent damage, which later lets a far replacement count as a
        // death.
        player.health = 12.0F;
        client.tick();

        // A replaced player close by is no death.
        TestHost.enterWorld(client, 2, 64, 2);
        // distSq=8 is 2² + 2² from 0 / 64 / 0, too close to be a death.
        client.tick();
        assertFalse(Files.exists(TestHost.HISTORY));

        // A replacement 100 blocks away after damage is a death, recorded at the previous player's
        // position 2 / 64 / 2 with the unknown-cause text, since no message exists.
        TestHost.enterWorld(client, 100, 64, 100);
        client.tick();
        List<String> history = TestHost.history();
        assertEquals(2, history.size());
        assertTrue(history.get(1).contains("\tminecraft:overworld\t2\t64\t2\t5\tUnbekannte Todesursache\t"), history.get(1));
        String log = Files.readString(TestHost.ROOT.resolve("instant-respawn-debug.log"));
        assertTrue(log.contains("player-replaced sameDim=true distSq=8 areaChanged=false"), log);
        assertTrue(log.contains("recentDamage=true damage= => DEATH"), log);
    }

    @Test
    void largeJumpCountsAsDeathOnlyWithLossAndDamage() throws Exception {
        class_310 client = TestHost.start(null);
        class_746 player = TestHost.enterWorld(client, 0, 64, 0);
        client.tick();
        // A jump of 1000 alone is ignored: distSq=1000000 is 1000², with no inventory or XP drop.
        player.x = 1000;
        client.tick();
        assertFalse(Files.exists(TestHost.HISTORY));

        // Zeroing field_7520 is what flips xpDrop to true in the log, and the lava source then
        // names the cause.
        player.field_7520 = 0;
        player.recentDamageSource = new class_1282("lava");
        player.x = 0;
        client.tick();
        List<String> history = TestHost.history();
        assertEquals(2, history.size());
        // The row keeps x 1000, the position before the jump back, and level 5 from before.
        assertTrue(history.get(1).contains("\t1000\t64\t0\t5\tIn Lava gestorben\t"), history.get(1));
        String log = Files.readString(TestHost.ROOT.resolve("instant-respawn-debug.log"));
        assertTrue(log.contains("large-teleport distSq=1000000 invDrop=false xpDrop=false recentDamage=false damage= => ignored"), log);
        assertTrue(log.contains("large-teleport distSq=1000000 invDrop=false xpDrop=true recentDamage=false damage=lava => DEATH"), log);
    }

    @Test
    void lastReportKeyPinsTheStoredDeathOrShowsNothing() throws Exception {
        class_310 client = TestHost.start(null);
        // With nothing stored, K pins nothing and the frame stays empty.
        client.press(GLFW.GLFW_KEY_K);
        client.tick();
        assertEquals(List.of(), client.frame());

        DeathRecord stored = new DeathRecord();
        stored.timestamp = "2026-01-02 03:04:05";
        stored.cause = "Ertrunken";
        // The stored record has no area, so the pinned report shows "Bereich: nicht erkannt".
        DeathDetectiveStore.save(stored);
        client.press(GLFW.GLFW_KEY_K);
        client.tick();
        List<String> lines = client.frame();
        assertEquals(List.of("Death Detective - letzter Tod", "Ursache: Ertrunken"), lines.subList(0, 2));
        assertTrue(lines.contains("Bereich: nicht erkannt"));
        assertTrue(lines.contains("Zeit: 2026-01-02 03:04:05"));

        // A second K unpins the report.
        client.press(GLFW.GLFW_KEY_K);
        client.tick();
        assertEquals(List.of(), client.frame());
    }

    @Test
    void moveModeMovesWithKeyBindingsResetsAndSaves() throws Exception {
        class_310 client = TestHost.start(null);
        client.press(GLFW.GLFW_KEY_J);
        client.tick();
        // Move mode lists the bound key names and the default position 8 / 86.
        assertEquals(List.of("Death Detective [VERSCHIEBEN]", "Left / Right = links / rechts", "Up / Down = hoch / runter",
                "Left Shift halten = schneller", "U = Position zuruecksetzen", "J = speichern & beenden", "X / Y: 8 / 86"), client.frame());

        // Holding Left over these ticks takes x from 8 to 4; holding Up with Left Shift over two
        // ticks takes y from 86 to 70.
        client.method_22683().key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_PRESS);
        client.tick();
        client.tick();
        client.tick();
        client.method_22683().key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_RELEASE);
        client.tick();
        client.method_22683().key(GLFW.GLFW_KEY_UP, GLFW.GLFW_PRESS);
        client.method_22683().key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS);
        client.tick();
        client.tick();
        client.method_22683().key(GLFW.GLFW_KEY_UP, GLFW.GLFW_RELEASE);
        assertTrue(client.frame().contains("X / Y: 4 / 70"));
        // Leaving with J writes the moved position to disk.
        client.press(GLFW.GLFW_KEY_J);
        client.tick();
        String saved = Files.readString(TestHost.SETTINGS);
        assertTrue(saved.contains("x=4") && saved.contains("y=70"), saved);

        // Unlike the block inspector, U here writes the reset position 8 / 86 to disk without
        // leaving move mode.
        client.press(GLFW.GLFW_KEY_J);
        client.press(GLFW.GLFW_KEY_U);
        client.tick();
        saved = Files.readString(TestHost.SETTINGS);
        assertTrue(saved.contains("x=8") && saved.contains("y=86"), saved);
    }

    @Test
    void settingsAreWrittenClampedAndObeyed() throws Exception {
        TestHost.start(null);
        String defaults = Files.readString(TestHost.SETTINGS);
        for (String entry : List.of("enabled=true", "autoScreenshot=true", "noticeSeconds=15", "x=8", "y=86")) {
            assertTrue(defaults.contains(entry), entry);
        }
        // noticeSeconds is clamped into 3..120: 500 reads as 120 and 1 reads as 3.
        Files.writeString(TestHost.SETTINGS, "noticeSeconds=500\n");
        assertEquals(120, DeathDetectiveConfig.load().noticeSeconds);
        Files.writeString(TestHost.SETTINGS, "noticeSeconds=1\n");
        assertEquals(3, DeathDetectiveConfig.load().noticeSeconds);

        // With autoScreenshot=false the screenshot column is empty (the doubled tab), no notice is
        // shown and no folder is created.
        class_310 client = TestHost.start("autoScreenshot=false\n");
        die(TestHost.enterWorld(client, 0, 64, 0), "Steve drowned", "drown");
        client.tick();
        assertTrue(TestHost.history().get(1).contains("\tErtrunken\t\tErtrinken\tdrown\t"));
        assertFalse(client.frame().contains("Screenshot gespeichert"));
        assertFalse(Files.exists(Path.of("screenshots")));

        // With enabled=false a death writes no history at all.
        client = TestHost.start("enabled=false\n");
        die(TestHost.enterWorld(client, 0, 64, 0), "Steve drowned", "drown");
        client.tick();
        assertFalse(Files.exists(TestHost.HISTORY));
    }
}
