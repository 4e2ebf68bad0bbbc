/*
 * Detects player deaths on the client every tick, stores each one as a DeathRecord through
 * DeathDetectiveStore, and shows the latest in a box drawn by DeathDetectiveHud. tick first
 * handles the key bindings. It then compares the current player object, health, position,
 * inventory and XP level with a snapshot from the last living tick. A plain alive-to-dead change,
 * a replaced player object, or a large jump with losses can each lead to recordDeath. The snapshot
 * fields are only written while the player is alive, so captureDeath reads the state just before
 * death. render reads lastDeath, pinned and showUntilMillis, which tick maintains.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_1282;
import net.minecraft.class_1283;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

public final class DeathDetectiveClient implements ClientModInitializer {
    public static final String MOD_ID = "death_detective";
    /**
     * Formats death times in the system time zone. The same text later becomes part of the
     * screenshot file name once ':' and ' ' are replaced.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // Eigene Tastenkategorie in den Optionen.
    private static final class_304.class_11900 KEY_CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "controls"));

    /**
     * Loaded once in onInitializeClient and read by tick and render without a null check.
     * handleMovement changes x and y in place.
     */
    private DeathDetectiveConfig config;
    /**
     * The report the HUD shows. It is set by recordDeath and reloaded from disk when the show key
     * pins it; null means render draws nothing outside move mode.
     */
    private DeathRecord lastDeath;
    /**
     * Dead state from the previous tick. An alive-to-dead edge records a death, and a
     * dead-to-alive edge starts the on-screen notice.
     */
    private boolean wasDead;
    /**
     * While true, the report stays visible regardless of showUntilMillis, and recordDeath and
     * respawn do not overwrite the timer.
     */
    private boolean pinned;
    /**
     * While true, the movement keys shift the HUD position and render draws a help box instead of
     * the report.
     */
    private boolean moveMode;
    /**
     * Wall-clock time until which an unpinned report stays visible: Long.MAX_VALUE while pinned,
     * and 0 to hide it at once.
     */
    private long showUntilMillis;
    /**
     * Ticks to skip before the next slow movement step.
     */
    private int moveCooldown;

    private final List<String> lastAliveInventory = new ArrayList<>();
    private String lastAliveDimension = "unknown";
    private int lastAliveExperienceLevel;
    private String lastAliveServerAddress = "";
    private String lastAliveServerArea = "";
    /**
     * False until the first living tick has been captured. It gates both teleport checks and
     * decides whether captureDeath uses the snapshot position or the player's current one.
     */
    private boolean hasAliveSnapshot;
    private int lastAliveX;
    private int lastAliveY;
    private int lastAliveZ;
    /**
     * Time of the last accepted recordDeath; further captures within 1500 ms of it are dropped.
     */
    private long lastCaptureMillis;

    /**
     * Player object seen on the previous tick. Comparing it by identity with the current one
     * detects a replaced player. It is null after any tick with detection disabled or with no
     * player or world.
     */
    private class_746 previousPlayerRef;
    private String previousDimension = "unknown";
    /**
     * NaN means there is no prior reading, so the first tick after a reset can never count as
     * damage.
     */
    private float previousHealth = Float.NaN;
    /**
     * Last time health fell on the same player object; anything within 3500 ms counts as recent
     * damage.
     */
    private long recentDamageMillis;

    /**
     * Set after the alive-to-dead path has recorded a death, so the next player replacement or
     * large teleport is treated as that death's respawn rather than a second death. It is cleared
     * by that event, or after more than 200 living ticks.
     */
    private boolean pendingRecordedDeathRespawn;
    private int pendingRespawnAliveTicks;

    private class_304 showLastKey;
    private class_304 menuKey;
    private class_304 moveModeKey;
    private class_304 resetKey;
    private class_304 moveLeftKey;
    private class_304 moveRightKey;
    private class_304 moveUpKey;
    private class_304 moveDownKey;
    private class_304 fastMoveKey;

    @Override
    public void onInitializeClient() {
        // Must be loaded before the tick and HUD callbacks are registered, because both
        // dereference config directly.
        config = DeathDetectiveConfig.load();
        // Den letzten gespeicherten Tod laden, damit er angezeigt werden kann.
        lastDeath = DeathDetectiveStore.loadLast();

        // All nine bindings share KEY_CATEGORY; the GLFW constants are only their default keys.
        showLastKey = register("key.death_detective.show_last", GLFW.GLFW_KEY_K);
        menuKey = register("key.death_detective.open_archive", GLFW.GLFW_KEY_L);
        moveModeKey = register("key.death_detective.move_mode", GLFW.GLFW_KEY_J);
        resetKey = register("key.death_detective.reset_position", GLFW.GLFW_KEY_U);
        moveLeftKey = register("key.death_detective.move_left", GLFW.GLFW_KEY_LEFT);
        moveRightKey = register("key.death_detective.move_right", GLFW.GLFW_KEY_RIGHT);
        moveUpKey = register("key.death_detective.move_up", GLFW.GLFW_KEY_UP);
        moveDownKey = register("key.death_detective.move_down", GLFW.GLFW_KEY_DOWN);
        fastMoveKey = register("key.death_detective.fast_move", GLFW.GLFW_KEY_LEFT_SHIFT);

        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "last_death"), (drawContext, tickCounter) -> render(drawContext));
        System.out.println("[Death Detective] 0.7.4 loaded - mixin-free death/respawn sequence detection");
    }

    /**
     * Wraps the translation key, default key code and the mod's category in a binding and returns
     * the instance KeyBindingHelper registered.
     */
    private class_304 register(String translationKey, int key) {
        return KeyBindingHelper.registerKeyBinding(new class_304(
                translationKey,
                class_3675.class_307.field_1668,
                key,
                KEY_CATEGORY
        ));
    }

    private void tick(class_310 client) {
        // Loops until method_1436 returns false, so every pending press is handled. The instanceof
        // check stops a repeated press from opening a second menu over one already shown; 60 is
        // passed to loadRecent.
        while (menuKey.method_1436()) {
            if (!(client.field_1755 instanceof DeathDetectiveMenu)) {
                client.method_1507(new DeathDetectiveMenu(DeathDetectiveStore.loadRecent(60)));
            }
        }

        // Pinning reloads the newest stored report. If loadLast returns null, the pin is undone so
        // no empty box appears. Unpinning sets the timer to 0, which hides the report immediately.
        while (showLastKey.method_1436()) {
            pinned = !pinned;
            if (pinned) {
                // "Letzten Bericht zeigen": den neuesten bleibenden Tod von der Festplatte laden.
                lastDeath = DeathDetectiveStore.loadLast();
                if (lastDeath != null) {
                    showUntilMillis = Long.MAX_VALUE;
                } else {
                    pinned = false;
                    showUntilMillis = 0L;
                }
            } else {
                showUntilMillis = 0L;
            }
        }

        // Leaving move mode writes the new position to disk. Resetting the cooldown lets the first
        // step after toggling happen at once.
        while (moveModeKey.method_1436()) {
            moveMode = !moveMode;
            moveCooldown = 0;
            if (!moveMode) {
                config.save();
            }
        }

        // The reset only has an effect in move mode; 8 and 86 match the defaults in
        // DeathDetectiveConfig.
        while (resetKey.method_1436()) {
            if (moveMode) {
                config.x = 8;
                config.y = 86;
                config.save();
            }
        }

        // Runs before the enabled and player checks, so the box can be positioned even with
        // detection off or outside a world.
        if (moveMode) {
            handleMovement(client);
        }

        // With detection off or no player or world, the per-tick tracking is cleared. A later tick
        // then cannot compare against a stale player object, or see a leftover dead flag as a
        // transition. The alive snapshot itself is kept.
        if (!config.enabled || client.field_1724 == null || client.field_1687 == null) {
            wasDead = false;
            previousPlayerRef = null;
            previousDimension = "unknown";
            previousHealth = Float.NaN;
            pendingRecordedDeathRespawn = false;
            pendingRespawnAliveTicks = 0;
            return;
        }

        long nowMillis = System.currentTimeMillis();
        class_746 player = client.field_1724;

        String currentDimension = resolveDimension(client.field_1687);

        float currentHealth = safeHealth(player);
        // safeHealth returns 20 when the read fails, so a failed read alone never marks the player
        // as dead.
        boolean dead = player.method_29504() || currentHealth <= 0.0F;
        // Damage only counts on the same player object with a prior reading, and a 0.01 margin
        // ignores tiny differences. For example, 20.0 to 19.5 sets recentDamageMillis, but 20.0 to
        // 19.995 does not, because 20.005 is not below 20.0.
        if (previousPlayerRef == player && !Float.isNaN(previousHealth) && currentHealth + 0.01F < previousHealth) {
            recentDamageMillis = nowMillis;
        }

        // --- Instant-Respawn / Spielerobjekt wurde ersetzt ---
        if (!dead && previousPlayerRef != null && previousPlayerRef != player && hasAliveSnapshot) {
            if (pendingRecordedDeathRespawn) {
                // Der Spieler hat direkt nach dem Tod gewohnlich respawned. dieses Objekt-Wechsel-
                // Ereignis gehort zu dem bereits gespeicherten Tod und darf NICHT als Instant-Respawn-Double
                // neu gezahlt werden.
                DeathDetectiveStore.debugInstantRespawn("player-replaced => consumed respawn of already-recorded death");
                pendingRecordedDeathRespawn = false;
                pendingRespawnAliveTicks = 0;
            } else {
                // A death is assumed only without a dimension change. It also needs a move of at
                // least 8 blocks (64 is 8 squared) or a changed area, plus some evidence of death.
                // Example: alive at 0/64/0 and now at 6/64/6 gives 36+0+36 = 72, which passes if a
                // damage source is present.
                boolean sameDimension = previousDimension != null && previousDimension.equals(currentDimension);
                int x = (int) Math.floor(player.method_23317());
                int y = (int) Math.floor(player.method_23318());
                int z = (int) Math.floor(player.method_23321());
                // Differences are taken as long, so squaring far-apart coordinates cannot overflow
                // int.
                long dX = (long) x - lastAliveX;
                long dY = (long) y - lastAliveY;
                long dZ = (long) z - lastAliveZ;
                long distanceSquared = dX * dX + dY * dY + dZ * dZ;
                String currentArea = ServerContextUtil.detectArea(client);
                boolean areaChanged = !blank(lastAliveServerArea) && !blank(currentArea) && !lastAliveServerArea.equalsIgnoreCase(currentArea);
                // The +1 tolerates losing a single stack. With 10 stacks before, 9 now gives 10 <
                // 10, which is false; 8 now gives 9 < 10, which is true.
                boolean inventoryDrop = snapshotInventory(player).size() + 1 < lastAliveInventory.size();
                boolean experienceDrop = player.field_7520 < lastAliveExperienceLevel;
                // Read from previousPlayerRef, the same object that recordDeath then receives.
                String damageSource = resolveDamageSource(previousPlayerRef);
                boolean recentDamage = nowMillis - recentDamageMillis <= 3500L;
                boolean deathLikely = sameDimension
                        && (distanceSquared >= 64L || areaChanged)
                        && (recentDamage || !blank(damageSource) || inventoryDrop || experienceDrop);
                DeathDetectiveStore.debugInstantRespawn("player-replaced sameDim=" + sameDimension
                        + " distSq=" + distanceSquared + " areaChanged=" + areaChanged
                        + " invDrop=" + inventoryDrop + " xpDrop=" + experienceDrop
                        + " recentDamage=" + recentDamage + " damage=" + damageSource
                        + " => " + (deathLikely ? "DEATH" : "ignored"));
                if (deathLikely) {
                    // Im alten Spielerobjekt steckt der LETZTE lebende Tick; diesen Tod statt des neuen
                    // lebenden Spielers aufnehmen.
                    recordDeath(client, previousPlayerRef);
                }
            }
        }

        // --- Instant-Respawn / sehr grosse Teleport-Sequenz ---
        if (!dead && previousPlayerRef == player && hasAliveSnapshot) {
            int x = (int) Math.floor(player.method_23317());
            int y = (int) Math.floor(player.method_23318());
            int z = (int) Math.floor(player.method_23321());
            long dX = (long) x - lastAliveX;
            long dY = (long) y - lastAliveY;
            long dZ = (long) z - lastAliveZ;
            long distanceSquared = dX * dX + dY * dY + dZ * dZ;
            if (distanceSquared >= 2304L) {
                if (pendingRecordedDeathRespawn) {
                    // Gehort bereits zu dem gespeicherten Tod - nicht erneut behandeln (verhindert
                    // zwei Berichte fur einen Tod).
                    DeathDetectiveStore.debugInstantRespawn("large-teleport => consumed respawn of already-recorded death");
                    pendingRecordedDeathRespawn = false;
                    pendingRespawnAliveTicks = 0;
                } else {
                    // Stricter than the replacement branch: an inventory or XP loss is required,
                    // together with recent damage or a damage source.
                    boolean inventoryDrop = snapshotInventory(player).size() + 1 < lastAliveInventory.size();
                    boolean experienceDrop = player.field_7520 < lastAliveExperienceLevel;
                    boolean recentDamage = nowMillis - recentDamageMillis <= 3500L;
                    String damageSource = resolveDamageSource(player);
                    boolean deathLikely = (inventoryDrop || experienceDrop) && (recentDamage || !blank(damageSource));
                    DeathDetectiveStore.debugInstantRespawn("large-teleport distSq=" + distanceSquared
                            + " invDrop=" + inventoryDrop + " xpDrop=" + experienceDrop
                            + " recentDamage=" + recentDamage + " damage=" + damageSource
                            + " => " + (deathLikely ? "DEATH" : "ignored"));
                    if (deathLikely) {
                        recordDeath(client, player);
                    }
                }
            }
        }

        // --- Klassischer Zustand: Lebend -> Tot ---
        if (!dead) {
            lastAliveInventory.clear();
            lastAliveInventory.addAll(snapshotInventory(player));
            lastAliveDimension = currentDimension;
            lastAliveExperienceLevel = player.field_7520;
            lastAliveServerAddress = ServerContextUtil.serverAddress(client);
            lastAliveServerArea = ServerContextUtil.detectArea(client);
            // Coordinates are floored, so -0.5 becomes -1 rather than 0, matching the block the
            // player stood in.
            lastAliveX = (int) Math.floor(player.method_23317());
            lastAliveY = (int) Math.floor(player.method_23318());
            lastAliveZ = (int) Math.floor(player.method_23321());
            hasAliveSnapshot = true;
        }

        // Only a capture that was not debounced arms the pending respawn, so a dropped duplicate
        // cannot swallow a later real event.
        if (dead && !wasDead) {
            if (recordDeath(client, player)) {
                pendingRecordedDeathRespawn = true;
                pendingRespawnAliveTicks = 0;
            }
        } else if (!dead && wasDead) {
            if (lastDeath != null && !pinned) {
                showUntilMillis = System.currentTimeMillis() + config.noticeSeconds * 1000L;
            }
        }

        // Without this expiry, a later unrelated large teleport would be consumed as the respawn
        // of an old death and never checked.
        if (pendingRecordedDeathRespawn && !dead) {
            pendingRespawnAliveTicks++;
            if (pendingRespawnAliveTicks > 200) {
                pendingRecordedDeathRespawn = false;
                pendingRespawnAliveTicks = 0;
            }
        }

        // Saved last, so the next tick compares against this tick's finished state.
        wasDead = dead;
        previousPlayerRef = player;
        previousDimension = currentDimension;
        previousHealth = currentHealth;
    }

    /**
     * Any failure yields 20, a full-health value, so it can neither mark the player as dead nor
     * register as damage.
     */
    private static float safeHealth(class_1657 player) {
        try {
            return player.method_6032();
        } catch (Throwable ignored) {
            return 20.0F;
        }
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }

    /**
     * Several paths can fire for one death on nearby ticks, so captures within 1500 ms of the last
     * one are dropped and false is returned. An accepted capture is saved to disk and starts the
     * notice timer unless the report is pinned.
     */
    private boolean recordDeath(class_310 client, class_1657 player) {
        long now = System.currentTimeMillis();
        if (now - lastCaptureMillis < 1500L) {
            return false;
        }
        lastCaptureMillis = now;

        lastDeath = captureDeath(client, player);
        DeathDetectiveStore.save(lastDeath);
        if (!pinned) {
            showUntilMillis = now + config.noticeSeconds * 1000L;
        }
        return true;
    }

    /**
     * Position, dimension, server address and area come from the alive snapshot when one exists.
     * The XP level always comes from the snapshot, and is 0 if none was taken. The cause is
     * classified from the damage source and the raw message.
     */
    private DeathRecord captureDeath(class_310 client, class_1657 player) {
        DeathRecord death = new DeathRecord();
        death.epochMillis = System.currentTimeMillis();
        death.timestamp = TIME_FORMAT.format(Instant.ofEpochMilli(death.epochMillis).atZone(ZoneId.systemDefault()));
        death.x = hasAliveSnapshot ? lastAliveX : (int) Math.floor(player.method_23317());
        death.y = hasAliveSnapshot ? lastAliveY : (int) Math.floor(player.method_23318());
        death.z = hasAliveSnapshot ? lastAliveZ : (int) Math.floor(player.method_23321());
        death.experienceLevel = lastAliveExperienceLevel;
        death.dimension = lastAliveDimension != null && !lastAliveDimension.isBlank() ? lastAliveDimension : resolveDimension(client.field_1687);
        String rawCause = resolveDeathMessage(player);
        death.damageSource = resolveDamageSource(player);
        death.causeType = DeathCauseUtil.classify(death.damageSource, rawCause);
        death.cause = DeathCauseUtil.improveMessage(rawCause, death.damageSource);
        death.serverAddress = lastAliveServerAddress == null ? "" : lastAliveServerAddress;
        death.serverArea = lastAliveServerArea == null ? "" : lastAliveServerArea;

        // Items are read from the given player first. If that yields no stacks, the last living
        // snapshot is used instead.
        List<String> capturedInventory = snapshotInventory(player);
        if (!capturedInventory.isEmpty()) {
            death.inventory.addAll(capturedInventory);
        } else {
            death.inventory.addAll(lastAliveInventory);
        }

        if (config.autoScreenshot) {
            // With the format above, a timestamp of the form yyyy-MM-dd HH:mm:ss becomes
            // death-detective_yyyy-MM-dd_HH-mm-ss.png. If the screenshot call throws, the path is
            // left empty; if autoScreenshot is off, the field is not touched.
            String filename = "death-detective_" + death.timestamp.replace(':', '-').replace(' ', '_') + ".png";
            try {
                class_318.method_22690(client.field_1697, filename, client.method_1522(), 1, message -> {});
                death.screenshot = "screenshots/" + filename;
            } catch (Throwable ignored) {
                death.screenshot = "";
            }
        }
        return death;
    }

    /**
     * Returns "Unknown" when the tracker, the message or its text is missing or blank, or when
     * anything throws, so callers always get non-empty text.
     */
    private static String resolveDeathMessage(class_1657 player) {
        try {
            class_1283 damageTracker = player.method_6066();
            if (damageTracker == null) {
                return "Unknown";
            }
            class_2561 message = damageTracker.method_5548();
            if (message == null) {
                return "Unknown";
            }
            String raw = message.method_10858(180);
            return raw != null && !raw.isBlank() ? raw : "Unknown";
        } catch (Throwable ignored) {
            return "Unknown";
        }
    }

    /**
     * Returns an empty string when there is no source, no key or an error; the detection code
     * treats that as no damage evidence via blank().
     */
    private static String resolveDamageSource(class_1657 player) {
        try {
            class_1282 source = player.method_6081();
            if (source == null) {
                return "";
            }
            String key = source.method_5525();
            return key == null ? "" : key;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Falls back to "unknown", the same literal that previousDimension starts with, so two failed
     * lookups still compare as the same dimension.
     */
    private static String resolveDimension(class_638 world) {
        if (world == null) {
            return "unknown";
        }
        try {
            return String.valueOf(world.method_27983().method_29177());
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    private static List<String> snapshotInventory(class_1657 player) {
        List<String> result = new ArrayList<>();
        try {
            class_1661 inventory = player.method_31548();
            if (inventory == null) {
                return result;
            }
            int safeSize = Math.max(0, Math.min(64, inventory.method_5439()));
            for (int slot = 0; slot < safeSize; slot++) {
                class_1799 stack = inventory.method_5438(slot);
                if (stack == null || stack.method_7960()) {
                    continue;
                }

                String itemName = stack.method_7964().method_10858(100);
                int count = stack.method_7947();
                String itemId = "";
                try {
                    class_2960 identifier = class_7923.field_41178.method_10221(stack.method_7909());
                    if (identifier != null) {
                        itemId = identifier.toString();
                    }
                } catch (Throwable ignored) {
                    itemId = "";
                }

                String safeName = itemName == null ? "" : itemName;
                String encodedName = Base64.getEncoder().encodeToString(safeName.getBytes(StandardCharsets.UTF_8));
                String payload = "@v2:"
                        + slot
                        + ":"
                        + count
                        + ":"
                        + itemId
                        + ":"
                        + encodedName;
                result.add(payload);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    private static String slotLabel(int slot) {
        if (slot >= 0 && slot < 9) {
            return "Hotbar " + (slot + 1);
        }
        if (slot >= 9 && slot < 36) {
            return "Inventar " + (slot - 8);
        }
        if (slot == 36) {
            return "Ruestung 1";
        }
        if (slot == 37) {
            return "Ruestung 2";
        }
        if (slot == 38) {
            return "Ruestung 3";
        }
        if (slot == 39) {
            return "Ruestung 4";
        }
        if (slot == 40) {
            return "Nebenhand";
        }
        if (slot == 41) {
            return "Koerper-Slot";
        }
        if (slot == 42) {
            return "Sattel-Slot";
        }
        return "Slot " + (slot + 1);
    }

    /**
     * In move mode a help box with the current coordinates is drawn even when no death is stored.
     * Otherwise the report appears only while pinned or until showUntilMillis has passed.
     */
    private void render(class_332 drawContext) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        if (moveMode) {
            List<String> lines = new ArrayList<>();
            lines.add(keyName(moveLeftKey) + " / " + keyName(moveRightKey) + " = links / rechts");
            lines.add(keyName(moveUpKey) + " / " + keyName(moveDownKey) + " = hoch / runter");
            lines.add(keyName(fastMoveKey) + " halten = schneller");
            lines.add(keyName(resetKey) + " = Position zuruecksetzen");
            lines.add(keyName(moveModeKey) + " = speichern & beenden");
            lines.add("X / Y: " + config.x + " / " + config.y);
            DeathDetectiveHud.draw(drawContext, client, config.x, config.y, "Death Detective [VERSCHIEBEN]", lines);
            return;
        }

        if (lastDeath == null) {
            return;
        }
        if (!pinned && System.currentTimeMillis() > showUntilMillis) {
            return;
        }

        List<String> lines = new ArrayList<>();
        lines.add("Ursache: " + truncate(lastDeath.cause, 58));
        lines.add("Ort: " + lastDeath.x + " / " + lastDeath.y + " / " + lastDeath.z);
        // Shows the detected area if there is one. Otherwise it shows "Singleplayer" when the
        // stored address equals that word ignoring case, and "nicht erkannt" in all other cases.
        lines.add("Bereich: " + truncate(lastDeath.serverArea != null && !lastDeath.serverArea.isBlank()
                ? lastDeath.serverArea
                : (!lastDeath.serverAddress.isBlank() && "Singleplayer".equalsIgnoreCase(lastDeath.serverAddress)
                    ? "Singleplayer"
                    : "nicht erkannt"), 58));
        lines.add("XP-Level: " + lastDeath.experienceLevel);
        lines.add("Zeit: " + lastDeath.timestamp);
        lines.add("Inventar: " + lastDeath.inventory.size() + " belegte Slots gespeichert");
        if (lastDeath.screenshot != null && !lastDeath.screenshot.isBlank()) {
            lines.add("Screenshot gespeichert");
        }
        lines.add(keyName(showLastKey) + " = Bericht ausblenden");
        DeathDetectiveHud.draw(drawContext, client, config.x, config.y, "Death Detective - letzter Tod", lines);
    }

    /**
     * Reads held keys rather than presses. Releasing all four direction keys resets the cooldown,
     * so the next press moves at once. Opposite keys cancel each other out.
     */
    private void handleMovement(class_310 client) {
        boolean left = moveLeftKey.method_1434();
        boolean right = moveRightKey.method_1434();
        boolean up = moveUpKey.method_1434();
        boolean down = moveDownKey.method_1434();
        boolean fast = fastMoveKey.method_1434();
        if (!left && !right && !up && !down) {
            moveCooldown = 0;
            return;
        }
        if (moveCooldown > 0) {
            moveCooldown--;
            return;
        }

        // A slow step moves 2 px and then sets a cooldown of 1, so it moves every other tick; fast
        // mode moves 8 px on every tick.
        int step = fast ? 8 : 2;
        if (left) config.x -= step;
        if (right) config.x += step;
        if (up) config.y -= step;
        if (down) config.y += step;

        if (client.method_22683() != null) {
            // Keeps at least 40 px of width and 20 px of height inside the window. For a width of
            // 320, maxX is 280, so x stays within 0..280.
            int maxX = Math.max(0, client.method_22683().method_4486() - 40);
            int maxY = Math.max(0, client.method_22683().method_4502() - 20);
            config.x = Math.max(0, Math.min(config.x, maxX));
            config.y = Math.max(0, Math.min(config.y, maxY));
        }
        moveCooldown = fast ? 0 : 1;
    }

    private static String keyName(class_304 keyBinding) {
        return keyBinding.method_16007().method_10858(40);
    }

    /**
     * Null becomes "Unknown". Longer text is cut to exactly maxLength characters, including the
     * "..."; for example, 60 characters with a limit of 58 keep 55 characters plus "...".
     */
    private static String truncate(String value, int maxLength) {
        if (value == null) {
            return "Unknown";
        }
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    private static String friendlyDimension(String dimension) {
        if (dimension == null) {
            return "unknown";
        }
        String normalized = dimension.toLowerCase(Locale.ROOT);
        if (normalized.endsWith("overworld")) return "Overworld";
        if (normalized.endsWith("the_nether")) return "Nether";
        if (normalized.endsWith("the_end")) return "End";
        return dimension;
    }

}
