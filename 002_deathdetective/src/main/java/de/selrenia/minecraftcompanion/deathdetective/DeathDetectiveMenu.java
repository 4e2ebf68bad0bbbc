/*
 * Shows the player's saved deaths as a paged, clickable list beside a details pane with an
 * inventory grid and a screenshot preview, and lets single records or the whole archive be deleted
 * after a confirmation step. Three flags (confirmMode, largePreview, selection and page) decide
 * which layout the init method builds, and every state change rebuilds the widgets through the
 * same init path. The screenshot is read from disk into one registered texture whose id is kept in
 * previewId; reloadPreview replaces it, destroyPreview releases it, and init loads it lazily while
 * previewId is null. Inventory lines come in a versioned "@v2:" form or an older free-text form,
 * and both are mapped onto one slot-number layout for the grid.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public final class DeathDetectiveMenu extends class_437 {
    /**
     * Records per list page; all paging math (start index, page count, clamping after deletes) is
     * based on this value.
     */
    private static final int PAGE_SIZE = 6;

    /**
     * Held by reference from the constructor; deleteSelected and deleteAllRecords call remove and
     * clear on it, so the list passed in must be mutable.
     */
    private final List<DeathRecord> records;
    private int page;
    /**
     * Absolute index into records, not relative to the current page; -1 means nothing is selected,
     * which only happens when the list is empty.
     */
    private int selectedIndex;
    /**
     * Id of the texture currently registered for the screenshot; null means none is loaded, and
     * init and reloadPreview use that to decide when to load.
     */
    private class_2960 previewId;
    private int previewWidth;
    private int previewHeight;
    private String previewError = "";
    private boolean largePreview;
    /**
     * 0 means no dialog, 1 asks to delete the selected record, 2 asks to delete all records;
     * render and init both branch on it.
     */
    private int confirmMode;

    public DeathDetectiveMenu(List<DeathRecord> records) {
        super(class_2561.method_30163("Death Detective - Todesarchiv"));
        this.records = records;
        this.page = 0;
        // Starts on the first record so the details pane and preview have something to show right
        // away.
        this.selectedIndex = records.isEmpty() ? -1 : 0;
    }

    @Override
    protected void method_25426() {
        // While a confirmation is pending, only the two dialog buttons are built and the method
        // returns, so the list and bottom buttons cannot be clicked behind the overlay.
        if (confirmMode != 0) {
            int centerX = this.field_22789 / 2;
            int buttonY = this.field_22790 / 2 + 34;
            this.method_37063(class_4185.method_46430(class_2561.method_30163("Ja, loeschen"), button -> {
                // One "yes" button serves both dialogs; the mode set by the button that opened it
                // decides which delete runs.
                if (confirmMode == 1) deleteSelected();
                else if (confirmMode == 2) deleteAllRecords();
            }).method_46434(centerX - 112, buttonY, 106, 20).method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_30163("Abbrechen"), button -> {
                confirmMode = 0;
                this.method_41843();
            }).method_46434(centerX + 6, buttonY, 106, 20).method_46431());
            return;
        }

        // The enlarged screenshot view gets only a back and a close button; the back button clears
        // the flag and rebuilds, returning to the archive layout.
        if (largePreview) {
            this.method_37063(class_4185.method_46430(class_2561.method_30163("< Zurueck zum Archiv"), button -> {
                largePreview = false;
                this.method_41843();
            }).method_46434(18, this.field_22790 - 32, 150, 20).method_46431());

            this.method_37063(class_4185.method_46430(class_2561.method_30163("Schliessen"), button -> this.method_25419())
                    .method_46434(this.field_22789 - 118, this.field_22790 - 32, 100, 20).method_46431());

            // Loads the texture only when none is registered, so rebuilding the widgets does not
            // re-read the file each time.
            if (selectedIndex >= 0 && previewId == null) {
                reloadPreview();
            }
            return;
        }

        int left = 18;
        // List width is a third of the screen clamped to 180..330; for a width of 854 that gives
        // 284. render uses the same formula to place the details pane just right of it.
        int listW = Math.max(180, Math.min(330, this.field_22789 / 3));
        int y = 44;
        // With page 1 and 13 records this shows indices 6 to 11; end is capped at the list size so
        // the last page may be shorter.
        int start = page * PAGE_SIZE;
        int end = Math.min(records.size(), start + PAGE_SIZE);

        for (int i = start; i < end; i++) {
            int idx = i;
            DeathRecord record = records.get(i);
            String marker = i == selectedIndex ? "> " : "  ";
            this.method_37063(class_4185.method_46430(class_2561.method_30163(marker + record.timestamp + "  " + shortText(record.cause, 30)),
                            button -> select(idx))
                    .method_46434(left, y, listW, 20)
                    .method_46431());
            y += 24;
        }

        // Ceiling division with a floor of 1: 13 records give (13+5)/6 = 3 pages, and an empty
        // list still counts as one page.
        int pages = Math.max(1, (records.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        this.method_37063(class_4185.method_46430(class_2561.method_30163("< Vorherige"), button -> {
            if (page > 0) {
                page--;
                // Moving back selects the first record of the new page; the min guards the empty
                // list, where it yields -1.
                selectedIndex = Math.min(records.size() - 1, page * PAGE_SIZE);
                reloadPreview();
                this.method_41843();
            }
        }).method_46434(left, this.field_22790 - 32, 100, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_30163("Naechste >"), button -> {
            // Only advances while another page exists, so page*PAGE_SIZE is always a valid index
            // when the selection jumps to it.
            if (page + 1 < pages) {
                page++;
                selectedIndex = page * PAGE_SIZE;
                reloadPreview();
                this.method_41843();
            }
        }).method_46434(left + 106, this.field_22790 - 32, 100, 20).method_46431());

        // Bottom-right buttons are laid out from right to left.
        int bottomX = this.field_22789 - 18;
        int bottomY = this.field_22790 - 32;
        int buttonW = 100;
        int gap = 6;
        bottomX -= buttonW;
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Schliessen"), button -> this.method_25419())
                .method_46434(bottomX, bottomY, buttonW, 20).method_46431());
        // Each step moves left by a button width plus the gap; on a width of 854 the close button
        // starts at 736 and "Alle loeschen" at 626.
        bottomX -= 104 + gap;
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Alle loeschen"), button -> {
            confirmMode = 2;
            largePreview = false;
            this.method_41843();
        }).method_46434(bottomX, bottomY, 104, 20).method_46431());
        // The single-delete and enlarge buttons need a valid selection, and the enlarge button
        // also needs a stored screenshot path.
        if (selectedIndex >= 0 && selectedIndex < records.size()) {
            bottomX -= 104 + gap;
            this.method_37063(class_4185.method_46430(class_2561.method_30163("Tod loeschen"), button -> {
                confirmMode = 1;
                largePreview = false;
                this.method_41843();
            }).method_46434(bottomX, bottomY, 104, 20).method_46431());
            DeathRecord record = records.get(selectedIndex);
            if (record.screenshot != null && !record.screenshot.isBlank()) {
                bottomX -= 132 + gap;
                this.method_37063(class_4185.method_46430(class_2561.method_30163("Screenshot gross"), button -> {
                    largePreview = true;
                    this.method_41843();
                }).method_46434(bottomX, bottomY, 132, 20).method_46431());
            }
        }

        // Loads the preview on first build and after any step that left previewId null.
        if (selectedIndex >= 0 && previewId == null) {
            reloadPreview();
        }
    }

    /**
     * Picking a record also leaves any dialog or enlarged view and swaps the preview texture
     * before rebuilding.
     */
    private void select(int index) {
        selectedIndex = index;
        confirmMode = 0;
        largePreview = false;
        reloadPreview();
        this.method_41843();
    }

    /**
     * An out-of-range selection just closes the dialog and rebuilds without touching the store.
     */
    private void deleteSelected() {
        if (selectedIndex < 0 || selectedIndex >= records.size()) {
            confirmMode = 0;
            this.method_41843();
            return;
        }
        DeathRecord record = records.get(selectedIndex);
        // The texture is released before deleting, since the screenshot file behind it may be
        // removed by the store.
        destroyPreview();
        // The store gets the client's run directory, or the current directory when no client is
        // attached; the in-memory list only changes if the store reports success.
        if (DeathDetectiveStore.delete(record, this.field_22787 == null ? Path.of(".") : this.field_22787.field_1697.toPath())) {
            records.remove(selectedIndex);
            if (records.isEmpty()) {
                selectedIndex = -1;
                page = 0;
            } else {
                // Keeps the selection and page in range: with 7 records, page 1 and index 6
                // selected, deleting leaves 6 records, index min(6,5)=5, max page (6-1)/6=0, so
                // page 0.
                selectedIndex = Math.min(selectedIndex, records.size() - 1);
                int maxPage = Math.max(0, (records.size() - 1) / PAGE_SIZE);
                page = Math.min(page, maxPage);
                if (selectedIndex < page * PAGE_SIZE) {
                    selectedIndex = page * PAGE_SIZE;
                }
            }
        }
        // Runs whether or not the delete succeeded, so a failed delete still closes the dialog and
        // reloads the preview.
        confirmMode = 0;
        largePreview = false;
        reloadPreview();
        this.method_41843();
    }

    private void deleteAllRecords() {
        destroyPreview();
        // Clears the list only after the store reports success; otherwise the records stay and
        // just the dialog closes.
        if (DeathDetectiveStore.deleteAll(this.field_22787 == null ? Path.of(".") : this.field_22787.field_1697.toPath())) {
            records.clear();
            selectedIndex = -1;
            page = 0;
        }
        confirmMode = 0;
        largePreview = false;
        this.method_41843();
    }

    /**
     * Always releases the old texture and clears size and error first, so a failed or empty load
     * never leaves a stale image on screen.
     */
    private void reloadPreview() {
        destroyPreview();
        previewError = "";
        previewWidth = 0;
        previewHeight = 0;

        if (selectedIndex < 0 || selectedIndex >= records.size()) {
            return;
        }

        DeathRecord record = records.get(selectedIndex);
        if (record.screenshot == null || record.screenshot.isBlank()) {
            previewError = "Kein Screenshot fuer diesen Tod gespeichert.";
            return;
        }

        try {
            // The stored screenshot path is resolved against the client's run directory and
            // normalized before the existence check.
            Path path = this.field_22787.field_1697.toPath().resolve(record.screenshot).normalize();
            if (!Files.exists(path)) {
                previewError = "Screenshot-Datei wurde nicht gefunden.";
                return;
            }

            class_1011 image;
            try (InputStream in = Files.newInputStream(path)) {
                image = class_1011.method_4309(in);
            }
            previewWidth = image.method_4307();
            previewHeight = image.method_4323();
            // The texture id includes the record's epochMillis, so each record maps to its own id
            // within the mod namespace.
            previewId = class_2960.method_60655(DeathDetectiveClient.MOD_ID, "preview_" + record.epochMillis);
            class_1043 texture = new class_1043(() -> "Death Detective Screenshot", image);
            this.field_22787.method_1531().method_4616(previewId, texture);
            // The image is uploaded after registration so it can be drawn; its width and height
            // were kept above for scaling in renderPreview.
            texture.method_4524();
        } catch (Throwable throwable) {
            previewId = null;
            previewError = "Screenshot konnte nicht geladen werden.";
        }
    }

    /**
     * Releases the registered texture if one exists and a client is present; previewId is cleared
     * in every case so later loads start fresh.
     */
    private void destroyPreview() {
        if (previewId != null && this.field_22787 != null) {
            try {
                this.field_22787.method_1531().method_4615(previewId);
            } catch (Throwable ignored) {
                // Texture cleanup is best-effort.
            }
        }
        previewId = null;
    }

    /**
     * Called when the screen goes away; releases the preview texture so it is not left registered.
     */
    @Override
    public void method_25432() {
        destroyPreview();
        super.method_25432();
    }

    /**
     * Returns false to the pause query, so the game is not paused while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);

        // The enlarged view draws only the screenshot, then lets the superclass draw its two
        // buttons on top.
        if (largePreview) {
            renderLargePreview(context);
            super.method_25394(context, mouseX, mouseY, delta);
            return;
        }

        context.method_51433(this.field_22793, "Death Detective - Todesarchiv", 18, 16, 0xFFFF8798, true);
        context.method_51433(this.field_22793, "Gespeicherte Tode: " + records.size(), 18, 29, 0xFFBFC4CC, false);

        // An empty archive has no details, but a pending "Alle loeschen" still gets its dialog below.
        if (records.isEmpty()) {
            context.method_51433(this.field_22793, "Noch keine Todesfaelle gespeichert.", 18, 60, 0xFFF2F2F2, false);
        } else {
            // The clamp keeps the lookup in range even if selectedIndex were -1 or past the end.
            DeathRecord record = records.get(Math.max(0, Math.min(selectedIndex, records.size() - 1)));
            // Same width formula as the list in init plus 38, so the pane starts just right of the
            // list buttons.
            int detailsX = Math.max(180, Math.min(330, this.field_22789 / 3)) + 38;
            int paneRight = this.field_22789 - 12;
            int paneW = Math.max(160, paneRight - detailsX);
            context.method_25294(detailsX - 8, 42, paneRight, this.field_22790 - 42, 0x9A120B0E);
            context.method_25294(detailsX - 8, 42, detailsX - 5, this.field_22790 - 42, 0xFFE05267);

            // For a 960-wide screen: detailsX 358, pane width 590, detailsW max(210, min(300,
            // 196)) = 210, rightX 586, rightW 352.
            int detailsW = Math.max(210, Math.min(300, paneW / 3));
            int rightX = detailsX + detailsW + 18;
            int rightW = Math.max(150, paneRight - rightX - 10);
            int y = 50;
            draw(context, detailsX, y, "Tod #" + (selectedIndex + 1) + " von " + records.size(), 0xFFFF8798); y += 17;
            draw(context, detailsX, y, fitText("Zeit: " + record.timestamp, detailsW), 0xFFF2F2F2); y += 14;
            draw(context, detailsX, y, fitText("Ursache: " + record.cause, detailsW), 0xFFF2F2F2); y += 14;
            draw(context, detailsX, y, "Ort: " + record.x + " / " + record.y + " / " + record.z, 0xFFF2F2F2); y += 14;
            if (record.serverAddress != null && !record.serverAddress.isBlank()) {
                draw(context, detailsX, y, fitText("Server: " + ServerContextUtil.friendlyServerName(record.serverAddress), detailsW), 0xFFF2F2F2); y += 14;
                if (!"Singleplayer".equalsIgnoreCase(record.serverAddress)) {
                    draw(context, detailsX, y, fitText("Bereich: " + (record.serverArea != null && !record.serverArea.isBlank() ? record.serverArea : "nicht erkannt"), detailsW), record.serverArea != null && !record.serverArea.isBlank() ? 0xFF8BD790 : 0xFFFFC36A); y += 14;
                }
            }
            draw(context, detailsX, y, "XP-Level: " + record.experienceLevel, 0xFFF2F2F2); y += 14;
            draw(context, detailsX, y, "Belegte Slots: " + record.inventory.size(), 0xFFF2F2F2); y += 18;
            draw(context, detailsX, y, "Tipp:", 0xFFFF8798); y += 13;
            draw(context, detailsX, y, fitText("Maus ueber ein Item fuer den Namen.", detailsW), 0xFFBFC4CC); y += 12;
            if (record.screenshot != null && !record.screenshot.isBlank()) {
                draw(context, detailsX, y, fitText("Screenshot ist mit diesem Tod verknuepft.", detailsW), 0xFFBFC4CC);
            }

            int snapshotY = 50;
            draw(context, rightX, snapshotY, "Inventar-Snapshot", 0xFFFF8798);
            // The last argument only limits whether the summary line under the grid is drawn; the
            // grid itself is always drawn fully.
            renderInventoryGrid(context, record, rightX, snapshotY + 15, rightW, Math.min(this.field_22790 - 250, snapshotY + 15 + 145), mouseX, mouseY);

            int previewY = snapshotY + 15 + 145;
            draw(context, rightX, previewY, "Screenshot", 0xFFFF8798);
            renderPreview(context, rightX, previewY + 15, rightW, Math.max(70, this.field_22790 - 46 - (previewY + 15)));
        }

        // The dim overlay and dialog box are drawn after the pane, and the superclass call below
        // draws the dialog buttons over them.
        if (confirmMode != 0) {
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);
            int boxW = Math.min(430, this.field_22789 - 40);
            int boxH = 118;
            int left = (this.field_22789 - boxW) / 2;
            int top = (this.field_22790 - boxH) / 2 - 10;
            context.method_25294(left, top, left + boxW, top + boxH, 0xF01A1114);
            context.method_25294(left, top, left + 4, top + boxH, 0xFFE05267);
            String title = confirmMode == 1 ? "Diesen Tod wirklich loeschen?" : "ALLE gespeicherten Tode loeschen?";
            String line = confirmMode == 1 ? "Der Todesfall wird aus dem Archiv entfernt." : "Das komplette Death-Detective-Archiv wird geleert.";
            draw(context, left + 18, top + 18, title, 0xFFFF8798);
            draw(context, left + 18, top + 40, line, 0xFFF2F2F2);
            draw(context, left + 18, top + 56, "Bericht und zugehoerige Death-Detective-Screenshots werden mit geloescht.", 0xFFBFC4CC);
        }

        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Scales the image to fit inside w by h while keeping its aspect ratio, centers it and frames
     * it with a 2-pixel border.
     */
    private void renderPreview(class_332 context, int x, int y, int w, int h) {
        if (previewId != null && previewWidth > 0 && previewHeight > 0) {
            // A 1920x1080 image in a 352x200 box gives scale min(0.183, 0.185) = 0.183, so it
            // draws at 352x198 with a 1-pixel vertical offset.
            double scale = Math.min((double) w / previewWidth, (double) h / previewHeight);
            int drawW = Math.max(1, (int) Math.floor(previewWidth * scale));
            int drawH = Math.max(1, (int) Math.floor(previewHeight * scale));
            int drawX = x + Math.max(0, (w - drawW) / 2);
            int drawY = y + Math.max(0, (h - drawH) / 2);
            context.method_25294(drawX - 2, drawY - 2, drawX + drawW + 2, drawY + drawH + 2, 0xFFE05267);
            // The whole source image is given as the region, so drawing it at drawW by drawH
            // scales it to the computed size.
            context.method_25302(class_10799.field_56883, previewId, drawX, drawY, 0.0F, 0.0F, drawW, drawH, previewWidth, previewHeight, previewWidth, previewHeight);
        } else {
            context.method_25294(x, y, x + w, y + h, 0x66111111);
            draw(context, x + 8, y + 10, previewError.isBlank() ? "Kein Screenshot verfuegbar." : previewError, 0xFFBFC4CC);
        }
    }

    private void renderLargePreview(class_332 context) {
        context.method_51433(this.field_22793, "Death Detective - Screenshot", 18, 16, 0xFFFF8798, true);
        renderPreview(context, 24, 38, Math.max(120, this.field_22789 - 48), Math.max(80, this.field_22790 - 86));
    }

    /**
     * Slots follow one numbering: 0-8 hotbar, 9-35 main inventory, 36-39 armor from boots to
     * helmet, 40 off-hand; other numbers are counted but not drawn.
     */
    private void renderInventoryGrid(class_332 context, DeathRecord record, int x, int y, int width, int maxY, int mouseX, int mouseY) {
        Map<Integer, InventoryEntry> slots = parseInventory(record.inventory);
        if (slots.isEmpty()) {
            draw(context, x, y, "Keine belegten Slots gespeichert.", 0xFFBFC4CC);
            return;
        }

        int slotSize = 22;
        int icon = 16;
        int gridW = 9 * slotSize;
        // The 198-pixel grid (9 slots of 22) is centered in the area, capped at 620 pixels wide.
        int left = x + Math.max(0, (Math.min(width, 620) - gridW) / 2);
        int mainY = y + 6 + 7;
        InventoryEntry hovered = null;

        draw(context, left, y, "Hauptinventar", 0xFFBFC4CC);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Row 0 of the main grid starts at slot 9, so row 2, column 8 is slot 35.
                int slot = 9 + row * 9 + col;
                int sx = left + col * slotSize;
                int sy = mainY + row * slotSize;
                InventoryEntry entry = slots.get(slot);
                drawSlot(context, sx, sy, slotSize, entry, (slotSize - icon) / 2);
                if (inside(mouseX, mouseY, sx, sy, slotSize, slotSize) && entry != null) hovered = entry;
            }
        }

        int hotbarY = mainY + 3 * slotSize + 7;
        draw(context, left, hotbarY, "Hotbar", 0xFFE7B94B);
        hotbarY += 12;
        for (int col = 0; col < 9; col++) {
            int sx = left + col * slotSize;
            InventoryEntry entry = slots.get(col);
            drawSlot(context, sx, hotbarY, slotSize, entry, (slotSize - icon) / 2);
            if (inside(mouseX, mouseY, sx, hotbarY, slotSize, slotSize) && entry != null) hovered = entry;
        }

        int armorX = left + gridW + 28;
        // The armor column needs room for two slots and a 72-pixel label; on narrow panes it is
        // skipped entirely.
        if (armorX + slotSize * 2 + 72 < x + width) {
            draw(context, armorX, y, "Ausrüstung", 0xFF79B8FF);
            String[] armorNames = {"Stiefel", "Beine", "Brust", "Helm"};
            for (int i = 0; i < 4; i++) {
                int armorSlot = 36 + i;
                int sy = mainY + i * slotSize;
                InventoryEntry entry = slots.get(armorSlot);
                drawSlot(context, armorX, sy, slotSize, entry, (slotSize - icon) / 2);
                draw(context, armorX + slotSize + 5, sy + 7, armorNames[i], 0xFFBFC4CC);
                if (inside(mouseX, mouseY, armorX, sy, slotSize, slotSize) && entry != null) hovered = entry;
            }
            int offhandY = mainY + 4 * slotSize + 6;
            InventoryEntry offhand = slots.get(40);
            drawSlot(context, armorX, offhandY, slotSize, offhand, (slotSize - icon) / 2);
            draw(context, armorX + slotSize + 5, offhandY + 7, "Nebenhand", 0xFF8BD790);
            if (inside(mouseX, mouseY, armorX, offhandY, slotSize, slotSize) && offhand != null) hovered = offhand;
        }

        // The summary line is skipped when it would fall within 10 pixels of maxY.
        int noteY = hotbarY + slotSize + 7;
        if (noteY < maxY - 10) {
            draw(context, left, noteY, "Belegte Slots: " + slots.size() + "   •   Maus über Item = Name", 0xFFBFC4CC);
        }

        // Slot rectangles do not overlap, so at most one entry is hovered; its tooltip is drawn
        // last so it lies over the grid.
        if (hovered != null) {
            String label = hovered.name + (hovered.count > 1 ? " x" + hovered.count : "");
            context.method_51438(this.field_22793, class_2561.method_30163(label), mouseX, mouseY);
        }
    }

    /**
     * Occupied slots get a bright border and a darker fill; empty slots stop after drawing the
     * frame.
     */
    private void drawSlot(class_332 context, int x, int y, int size, InventoryEntry entry, int offset) {
        context.method_25294(x, y, x + size, y + size, entry == null ? 0xFF4A4245 : 0xFFE05267);
        context.method_25294(x + 1, y + 1, x + size - 1, y + size - 1, entry == null ? 0xAA171315 : 0xCC21191C);
        if (entry == null) return;
        class_1799 stack = stackFor(entry);
        if (stack == null || stack.method_7960()) {
            // When no item can be resolved, the slot shows the upper-cased first letter of the
            // name, with the count only when above 1.
            draw(context, x + 7, y + 7, entry.name == null || entry.name.isBlank() ? "?" : entry.name.substring(0, 1).toUpperCase(Locale.ROOT), 0xFFF2F2F2);
            if (entry.count > 1) draw(context, x + size - 11, y + size - 10, Integer.toString(entry.count), 0xFFFFFFFF);
            return;
        }
        // For a resolved item the icon is inset by the offset (3 pixels for a 22-pixel slot) and
        // the overlay call adds the stack count.
        context.method_51427(stack, x + offset, y + offset);
        context.method_51431(this.field_22793, stack, x + offset, y + offset);
    }

    /**
     * slot uses the grid numbering above; itemId is empty for legacy entries, which then draw as a
     * letter.
     */
    private record InventoryEntry(int slot, String itemId, int count, String name) {}

    /**
     * Returns null instead of throwing for a missing, unparsable or unknown id, so drawSlot falls
     * back to the letter display.
     */
    private static class_1799 stackFor(InventoryEntry entry) {
        if (entry == null || entry.itemId == null || entry.itemId.isBlank()) return null;
        try {
            class_2960 id = class_2960.method_12829(entry.itemId);
            if (id == null) return null;
            // The registry lookup must yield an Item; any other result is treated as unresolvable.
            if (!(class_7923.field_41178.method_63535(id) instanceof class_1792 item)) return null;
            return new class_1799(item, Math.max(1, entry.count));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Later v2 entries for the same slot replace earlier ones, while a legacy entry only fills a
     * slot not yet taken.
     */
    private static Map<Integer, InventoryEntry> parseInventory(List<String> lines) {
        Map<Integer, InventoryEntry> out = new HashMap<>();
        if (lines == null) return out;
        int fallback = 0;
        for (String line : lines) {
            InventoryEntry modern = parseInventoryEntry(line);
            if (modern != null) {
                out.put(modern.slot, modern);
                continue;
            }
            // Backward compatibility for old records, e.g. "Hotbar 1: Diamanthelm".
            InventoryEntry legacy = parseLegacyInventoryEntry(line, fallback++);
            if (legacy != null) out.putIfAbsent(legacy.slot, legacy);
        }
        return out;
    }

    private static InventoryEntry parseInventoryEntry(String line) {
        if (line == null || !line.startsWith("@v2:")) return null;
        try {
            // Splitting into at most six parts keeps anything after the fifth colon inside the
            // Base64 name field.
            String[] parts = line.split(":", 6);
            if (parts.length < 6) return null;
            int slot = Integer.parseInt(parts[1]);
            int count = Integer.parseInt(parts[2]);
            String itemId = parts[3] + ":" + parts[4];
            String name = new String(Base64.getDecoder().decode(parts[5]), StandardCharsets.UTF_8);
            return new InventoryEntry(slot, itemId, count, name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A line without ": " is taken whole as the item name, and its slot comes only from the
     * fallback counter.
     */
    private static InventoryEntry parseLegacyInventoryEntry(String line, int fallback) {
        if (line == null || line.isBlank()) return null;
        int sep = line.indexOf(": ");
        String prefix = sep >= 0 ? line.substring(0, sep) : "";
        String value = sep >= 0 ? line.substring(sep + 2) : line;
        int slot = legacySlot(prefix, fallback);
        int count = 1;
        // "Stein x12" becomes name "Stein" with count 12; if the text after the last " x" is not a
        // number, the count stays 1 but that tail is still cut off.
        int countMarker = value.lastIndexOf(" x");
        if (countMarker >= 0) {
            try { count = Integer.parseInt(value.substring(countMarker + 2).trim()); } catch (Exception ignored) {}
            value = value.substring(0, countMarker);
        }
        return new InventoryEntry(slot, "", Math.max(1, count), value);
    }

    /**
     * Maps the German labels to grid slots: "Hotbar 1" is 0, "Inventar 3" is 11, "Ruestung 2" is
     * 37; "Slot n" is used directly as n-1.
     */
    private static int legacySlot(String prefix, int fallback) {
        try {
            if (prefix.startsWith("Hotbar ")) return Integer.parseInt(prefix.substring(7).trim()) - 1;
            if (prefix.startsWith("Inventar ")) return 9 + Integer.parseInt(prefix.substring(9).trim()) - 1;
            if (prefix.startsWith("Ruestung ")) return 36 + Integer.parseInt(prefix.substring(9).trim()) - 1;
            if (prefix.startsWith("Nebenhand")) return 40;
            if (prefix.startsWith("Koerper")) return 41;
            if (prefix.startsWith("Sattel")) return 42;
            if (prefix.startsWith("Slot ")) return Integer.parseInt(prefix.substring(5).trim()) - 1;
        } catch (Exception ignored) {}
        // An unknown label or bad number falls back to the running counter, clamped to 0..35.
        return Math.max(0, Math.min(35, fallback));
    }

    /**
     * Half-open test: the right and bottom edges belong to the next slot, so neighbouring slots
     * never both match.
     */
    private static boolean inside(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Removes one character at a time from the end until the text plus "..." fits, returning "..."
     * alone if even one character is too wide.
     */
    private String fitText(String text, int maxWidth) {
        if (text == null) return "";
        if (this.field_22793.method_1727(text) <= maxWidth) return text;
        String ellipsis = "...";
        int end = text.length();
        while (end > 0 && this.field_22793.method_1727(text.substring(0, end) + ellipsis) > maxWidth) end--;
        return end <= 0 ? ellipsis : text.substring(0, end) + ellipsis;
    }

    private void draw(class_332 context, int x, int y, String text, int color) {
        context.method_51433(this.field_22793, text, x, y, color, false);
    }

    /**
     * Cuts by character count, not pixel width: with max 30 a longer text keeps 27 characters plus
     * "...".
     */
    private static String shortText(String text, int max) {
        if (text == null || text.isBlank()) return "Unknown";
        if (text.length() <= max) return text;
        return text.substring(0, Math.max(0, max - 3)) + "...";
    }

    /**
     * Uses the stored cause type unless it is blank or "Unbekannt", in which case the damage
     * source and cause text are classified again.
     */
    private static String friendlyCauseType(DeathRecord record) {
        if (record.causeType != null && !record.causeType.isBlank() && !"Unbekannt".equals(record.causeType)) {
            return record.causeType;
        }
        return DeathCauseUtil.classify(record.damageSource, record.cause);
    }

    /**
     * Matches only on the end of the lower-cased value, so any namespace prefix works; other
     * values come back unchanged.
     */
    private static String friendlyDimension(String value) {
        if (value == null) return "unknown";
        String lower = value.toLowerCase(Locale.ROOT);
        if (lower.endsWith("overworld")) return "Overworld";
        if (lower.endsWith("the_nether")) return "Nether";
        if (lower.endsWith("the_end")) return "End";
        return value;
    }
}
