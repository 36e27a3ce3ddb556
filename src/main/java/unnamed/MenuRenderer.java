/*
 * Lays out and draws a menu screen: a tiled background, a centred header image, and up to seven
 * text items with a marker beside the selected one. Each MenuRow keeps one screen's state
 * (selection, item count, label, soft-key hints, default and back targets). The seven MenuItem and
 * slot objects are shared, and setRow refills them whenever a row is shown. allocate must run
 * first, since it creates every array and the layout. computeLayout sets the frame, and
 * setRowItems positions items against it. visibleSlots maps screen slots to item indices so
 * moveNext and movePrevious can scroll. The images are static and are loaded by loadImages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRenderer {
    public MenuItem[] items;
    public MenuRow[] rows;
    public int visibleCount;
    /**
     * Item index shown in each screen slot, or -1 for an empty slot.
     */
    private int[] visibleSlots;
    private SlotPosition[] slotPositions;
    private int itemCount;
    private int rowCount;
    /**
     * Number of slots that setRowItems positioned; paint draws at most this many, and scrolling
     * treats slot shownCount - 1 as the bottom.
     */
    private int shownCount;
    /**
     * offsetY is the top of the item frame and frame is its height.
     */
    public Offset layout;
    private GameState owner;
    private static Image backgroundImage;
    private static int tileWidth;
    private static int tileHeight;
    private static Image headerImage;
    private static int headerWidth;
    public static int headerHeight;
    private static int headerX;
    public static int headerY;
    private static Image markerImage;
    private static int markerOffsetX;
    private static int markerOffsetY;
    /**
     * The gap between items is itemSize >> gapShift: half an item on tall screens, a quarter
     * otherwise.
     */
    private int gapShift;
    private GameCanvas2 canvas = GameCanvas2.instance;
    public static int messageY;

    public MenuRenderer(GameState gameState) {
        owner = gameState;
        items = null;
        rows = null;
        visibleSlots = null;
        slotPositions = null;
        visibleCount = 7;
        // Screens over 220 pixels tall get wider gaps and a marker further left; widths up to 128
        // pull the marker in to 5 pixels.
        if (GameState.screenHeight > 220) {
            gapShift = 1;
            markerOffsetX = 15;
        } else {
            gapShift = 2;
            markerOffsetX = 10;
        }
        if (GameState.screenWidth <= 128) {
            markerOffsetX = 5;
        }
        // The arrays are still null here, so this only zeroes shownCount.
        resetItems();
    }

    public final void allocate(int rowCount) {
        // Zero rows keeps the previous arrays.
        if (rowCount == 0) {
            return;
        }
        MenuRenderer self = this;
        if (self.visibleSlots != null) {
            self.visibleSlots = null;
        }
        if (self.slotPositions != null) {
            for (int idx = self.visibleCount - 1; idx >= 0; idx--) {
                self.slotPositions[idx] = null;
            }
            self.slotPositions = null;
        }
        if (self.items != null) {
            for (int idx = self.itemCount - 1; idx >= 0; idx--) {
                if (self.items[idx] != null) {
                    self.items[idx] = null;
                }
            }
            self.items = null;
        }
        if (self.rows != null) {
            for (int idx = self.rowCount - 1; idx >= 0; idx--) {
                if (self.rows[idx] != null) {
                    self.rows[idx] = null;
                }
            }
            self.rows = null;
        }
        // Everything is rebuilt: seven slots, seven items and rowCount rows, so slots and items
        // match one to one.
        layout = new Offset((byte) 0);
        visibleCount = 7;
        visibleSlots = new int[visibleCount];
        slotPositions = new SlotPosition[visibleCount];
        for (int i = visibleCount - 1; i >= 0; i--) {
            slotPositions[i] = new SlotPosition();
        }

        itemCount = 7;
        items = new MenuItem[7];

        for (int i = 6; i >= 0; i--) {
            items[i] = new MenuItem();
        }

        this.rowCount = rowCount;
        rows = new MenuRow[rowCount];
        for (int i = rowCount - 1; i >= 0; i--) {
            rows[i] = new MenuRow();
        }
        resetItems();
    }

    private void resetItems() {
        if (visibleSlots != null) {
            clearSlots();
        }
        shownCount = 0;
        if (items != null) {
            for (int idx = itemCount - 1; idx >= 0; idx--) {
                items[idx].reset();
            }
        }
        if (rows != null) {
            for (int idx = rowCount - 1; idx >= 0; idx--) {
                rows[idx].reset();
            }
        }
    }

    private void clearSlots() {
        for (int idx = visibleCount - 1; idx >= 0; idx--) {
            // -1 marks the slot empty, and paint stops at the first one.
            visibleSlots[idx] = -1;
            slotPositions[idx].x = -1;
            slotPositions[idx].y = -1;
        }
        shownCount = 0;
    }

    /**
     * Shows the top of the list, with slot i holding item i.
     */
    private void fillSlots() {
        for (int idx = 0; idx < visibleCount && idx < itemCount; idx++) {
            visibleSlots[idx] = idx;
        }
    }

    public final void computeLayout(int heightOffset) {
        layout.offsetX = 0;
        layout.offsetY = 0;
        layout.frame = 0;

        if (heightOffset > visibleCount) {
            heightOffset = visibleCount;
        }
        int itemSize = GameState.itemHeight;
        // The item size is rounded up to even and the margin base down to even, so halves and
        // quarters stay whole.
        if (itemSize % 2 != 0) {
            itemSize++;
        }

        int gap = itemSize >> gapShift;
        int base = GameState.itemHeight;
        if (base % 2 != 0) {
            base--;
        }
        int margin = base << 1;
        if (margin % 2 != 0) {
            margin--;
        }

        layout.offsetX = 0;
        // The frame holds one extra item plus the items and their gaps, capped to leave the
        // margin, then made even. With itemHeight 15, height 208, gapShift 2 and four items:
        // itemSize 16, gap 4, margin 28, frame 16 + 64 + 12 = 92.
        layout.frame = itemSize + (heightOffset * itemSize) + (heightOffset - 1) * gap;
        if (layout.frame > GameState.screenHeight - margin) {
            layout.frame = GameState.screenHeight - margin;
        }
        if (layout.frame % 2 != 0) {
            layout.frame--;
        }
        // Tall screens leave the margin below the frame and others one item height; in the
        // example, 208 - 92 - 15 gives offsetY 101.
        if (GameState.screenHeight > 220) {
            layout.offsetY = GameState.screenHeight - layout.frame - margin;
        } else {
            layout.offsetY = GameState.screenHeight - layout.frame - GameState.itemHeight;
        }
        // The header image is centred vertically in the space above the frame, nudged down by half
        // an item.
        headerY = (layout.offsetY - headerHeight + (itemSize >> 1)) >> 1;
        // Subtraction binds before the shift, so the header is centred horizontally.
        headerX = GameState.screenWidth - headerWidth >> 1;
    }

    public final void setRowItems(int rowIndex, int[] stringIds, int itemCount) {
        fillSlots();
        // count takes the full number before it is clamped to visibleCount, so a longer row still
        // scrolls through every item; 10 items give count 10 but 7 positioned slots.
        rows[rowIndex].count = itemCount;
        if (itemCount > visibleCount) {
            itemCount = visibleCount;
        }
        if (rowIndex < 0 || rowIndex >= rowCount || itemCount <= 0 || itemCount > this.itemCount) {
            return;
        }
        int itemSize = GameState.itemHeight;
        if (itemSize % 2 != 0) {
            itemSize++;
        }
        int gap = itemSize >> gapShift;

        int skipped = 0;
        // Only -1 entries among the first itemCount are counted; setRow packs the other items
        // together, so this many consecutive positions are laid out.
        if (stringIds != null) {
            for (int i = 0; i < itemCount; i++) {
                if (stringIds[i] == -1) {
                    skipped++;
                }
            }
        }

        int visibleItems = itemCount - skipped;
        rows[rowIndex].count -= skipped;
        shownCount = visibleItems;

        int startX;
        // Left edge is a quarter of the width from 240 up, an eighth from 176 up (22 at 176), else
        // 10.
        if (GameState.screenWidth >= 240) {
            startX = GameState.screenWidth >> 2;
        } else if (GameState.screenWidth >= 176) {
            startX = GameState.screenWidth >> 3;
        } else {
            startX = 10;
        }

        int x = startX + layout.offsetX;
        // The first item sits a quarter item below the frame top, and each next one is itemSize +
        // gap lower: 24 pixels for itemSize 16 and gap 4.
        int y = (itemSize >> 2) + layout.offsetY;

        for (int idx = 0; idx < visibleItems; idx++) {
            items[idx].slotX = x;
            items[idx].slotY = y;
            slotPositions[idx].x = items[idx].slotX;
            slotPositions[idx].y = items[idx].slotY;
            y += itemSize + gap;
        }
    }

    public final void setRow(int rowIndex, int[] stringIds, int[] targetRows, int labelId, int itemCount, int defaultRow, int backRow, int leftHintId, int rightHintId) {
        if (rowIndex < 0 || rowIndex >= rowCount) {
            return;
        }
        // Emptying the slots zeroes shownCount, so nothing is drawn until setRowItems positions
        // the items.
        clearSlots();
        for (int idx = 0; idx < this.itemCount; idx++) {
            items[idx].reset();
        }
        rows[rowIndex].labelId = labelId;
        rows[rowIndex].leftHintId = leftHintId;
        rows[rowIndex].rightHintId = rightHintId;
        // A remembered selection survives only while it is still within the new item count.
        if (rows[rowIndex].selected < 0 || rows[rowIndex].selected >= itemCount) {
            rows[rowIndex].selected = 0;
        }

        int skipped = 0;
        if (stringIds != null) {
            int slot = 0;
            for (int i = 0; i < itemCount; i++) {
                // -1 ids are dropped and the rest packed into consecutive items along with their
                // target rows; the index stops at the last item, so ids past seven overwrite it.
                if (stringIds[i] != -1) {
                    items[slot].stringId = stringIds[i];
                    if (targetRows != null && i < targetRows.length) {
                        items[slot].targetRow = targetRows[i];
                    }
                    slot++;
                    if (slot >= items.length) {
                        slot = items.length - 1;
                    }
                } else {
                    skipped++;
                }
            }
        } else {
            for (int idx = this.itemCount - 1; idx >= 0; idx--) {
                // -2 marks a row without items, and paint then draws none.
                items[idx].stringId = -2;
            }
        }

        if (stringIds != null) {
            rows[rowIndex].count = itemCount - skipped;
        } else {
            rows[rowIndex].count = 0;
        }
        rows[rowIndex].defaultRow = defaultRow;
        rows[rowIndex].backRow = backRow;
    }

    public final void moveNext(int rowIndex) {
        if (rows[rowIndex].selected < rows[rowIndex].count - 1) {
            rows[rowIndex].selected++;
            // Scrolls once the selection passes the item in the bottom shown slot, keeping it in
            // that slot: with shownCount 7 and count 10, moving from 6 to 7 shows items 1 to 7.
            if (rows[rowIndex].selected > visibleSlots[shownCount - 1]) {
                int first = rows[rowIndex].selected - (shownCount - 1);
                for (int idx = 0; idx < visibleCount; idx++) {
                    if (first + idx < rows[rowIndex].count) {
                        visibleSlots[idx] = first + idx;
                    } else {
                        visibleSlots[idx] = -1;
                    }
                }
            }
        } else {
            // Past the last item the selection wraps to the first; with no items it just stays at
            // 0.
            rows[rowIndex].selected = 0;
            if (rows[rowIndex].count > 0) {
                fillSlots();
            }
        }
    }

    public final void movePrevious(int rowIndex) {
        if (rows[rowIndex].selected > 0) {
            rows[rowIndex].selected--;
            // Scrolls once the selection moves above the top slot, making it the first item shown.
            if (rows[rowIndex].selected < visibleSlots[0]) {
                int first = rows[rowIndex].selected;
                for (int idx = 0; idx < visibleCount; idx++) {
                    if (first + idx < rows[rowIndex].count) {
                        visibleSlots[idx] = first + idx;
                    } else {
                        visibleSlots[idx] = -1;
                    }
                }
            }
        } else if (rows[rowIndex].count > 1) {
            rows[rowIndex].selected = rows[rowIndex].count - 1;
            // After wrapping to the last item, if that item lies beyond the shown slots, the
            // window is filled backwards from the last slot; count 10 shows items 3 to 9.
            if (rows[rowIndex].selected > shownCount - 1) {
                int first = rows[rowIndex].selected;
                for (int idx = visibleCount - 1; idx >= 0; idx--) {
                    visibleSlots[idx] = first--;
                }
            }
        }
    }

    public final boolean hasTarget(int rowIndex) {
        // A row has a target if either the selected item's target row or the row default is not -1.
        if (items[rows[rowIndex].selected].targetRow == -1 && rows[rowIndex].defaultRow == -1) {
            return false;
        }
        return true;
    }

    public final boolean hasBackRow(int rowIndex) {
        if (rows[rowIndex].backRow == -1) {
            return false;
        }
        return true;
    }

    /**
     * The item's own target wins over the row default: item target 5 and default 2 give 5; -1
     * means neither is set.
     */
    public final int getTarget(int rowIndex) {
        if (items[rows[rowIndex].selected].targetRow != -1) {
            return items[rows[rowIndex].selected].targetRow;
        }
        if (rows[rowIndex].defaultRow != -1) {
            return rows[rowIndex].defaultRow;
        }
        return -1;
    }

    public final int getBackRow(int rowIndex) {
        if (rows[rowIndex].backRow != -1) {
            return rows[rowIndex].backRow;
        }
        return -1;
    }

    public static void loadImages() {
        // Header and marker load once until releaseImages drops them, while the background reloads
        // on every call.
        if (headerImage == null) {
            headerImage = ImageLoader.load(8198);
            headerWidth = headerImage.getWidth();
            headerHeight = headerImage.getHeight();
        }
        if (markerImage == null) {
            markerImage = ImageLoader.load(8197);
            // Starts as half the height difference between marker and item, but screens 128 pixels
            // or taller then replace it with a fixed value.
            markerOffsetY = markerImage.getHeight();
            markerOffsetY -= GameState.itemHeight;
            markerOffsetY >>= 1;
        }
        if (GameState.screenHeight > 220) {
            markerOffsetY = 2;
        } else if (GameState.screenHeight >= 176) {
            markerOffsetY = 2;
        } else if (GameState.screenHeight >= 128) {
            markerOffsetY = 0;
        }
        loadBackground();
        ImageLoader.release();
    }

    public static void releaseImages() {
        headerImage = null;
        markerImage = null;
        backgroundImage = null;
    }

    public static void loadBackground() {
        if (PuzzleCanvas.blueBackground) {
            backgroundImage = ImageLoader.load(4096);
        } else {
            backgroundImage = ImageLoader.load(5125);
        }
        tileWidth = backgroundImage.getWidth();
        tileHeight = backgroundImage.getHeight();
    }

    /**
     * Tiles column by column from the top left, resetting y for each column; 32-pixel tiles on a
     * 176 by 208 screen give 6 columns of 7. Needs loadBackground to have run.
     */
    public static void paintBackground(Graphics graphics) {
        int y = 0;
        for (int x = 0; x < GameState.screenWidth; x += tileWidth) {
            while (y < GameState.screenHeight) {
                graphics.drawImage(backgroundImage, x, y, 20);
                y += tileHeight;
            }
            y = 0;
        }
    }

    public final void paint(Graphics graphics, int rowIndex) {
        paintBackground(graphics);
        // -1 draws only the background, with no header or soft keys.
        if (rowIndex == -1) {
            return;
        }
        graphics.drawImage(headerImage, headerX, headerY, 20);
        // Rows 3 to 6 show a label at the frame top and the level loader's view two items below
        // it.
        if (rowIndex == 3 || rowIndex == 4 || rowIndex == 5 || rowIndex == 6) {
            if (rows[rowIndex].labelId != -1) {
                canvas.font.setGlyphs(GameCanvas2.textGlyphs);
                canvas.font.drawString(graphics, GameCanvas2.strings.getString(rows[rowIndex].labelId), layout.offsetX + canvas.levelLoader.textPad, layout.offsetY, 20);
            }
            canvas.levelLoader.paint(graphics, layout.offsetY + (GameState.itemHeight << 1));
            // Restores the full-screen clip before the soft keys are drawn.
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        } else if (rowIndex == 7 || rowIndex == 10) {
            canvas.font.setGlyphs(GameCanvas2.textGlyphs);
            GameCanvas2.messageText.draw(graphics, 0, messageY, 17);
        } else {
            int drawLimit = shownCount;
            // Stores the current selection in GameState.savedSelection on every paint.
            GameState.savedSelection = rows[rowIndex].selected;
            if (items[0].stringId == -2) {
                drawLimit = 0;
            }
            // Drawing stops at the first empty slot or at an item whose id is -1.
            for (int idx = 0; idx < drawLimit && visibleSlots[idx] != -1 && items[visibleSlots[idx]].stringId != -1; idx++) {
                int itemIdx = visibleSlots[idx];
                if (rows[rowIndex].selected == itemIdx) {
                    // The font is shared, so its glyph table is set again for each item.
                    canvas.font.setGlyphs(GameCanvas2.selectedGlyphs);
                    // Anchor 6 is VCENTER|RIGHT: the marker ends markerOffsetX left of the item,
                    // centred on the item's mid-height plus markerOffsetY.
                    graphics.drawImage(markerImage, slotPositions[idx].x - markerOffsetX, slotPositions[idx].y + (GameState.itemHeight >> 1) + markerOffsetY, 6);
                } else {
                    canvas.font.setGlyphs(GameCanvas2.textGlyphs);
                }
                if (items[itemIdx].stringId != -1 && items[itemIdx].stringId != -2) {
                    String text = GameCanvas2.strings.getString(items[itemIdx].stringId);
                    canvas.font.drawString(graphics, text, slotPositions[idx].x, slotPositions[idx].y, 20);
                }
            }
        }
        owner.drawSoftKeys(rows[rowIndex].leftHintId, rows[rowIndex].rightHintId, graphics);
    }

    /**
     * Draws like paint, but rows 5 to 7 get the level view, rows 3 and 4 the message, and the
     * selection is stored in PuzzleCanvas.returnTo.
     */
    public final void paintCompact(Graphics graphics, int rowIndex) {
        paintBackground(graphics);
        if (rowIndex == -1) {
            return;
        }
        graphics.drawImage(headerImage, headerX, headerY, 20);
        if (rowIndex == 5 || rowIndex == 6 || rowIndex == 7) {
            if (rows[rowIndex].labelId != -1) {
                canvas.font.setGlyphs(GameCanvas2.textGlyphs);
                canvas.font.drawString(graphics, GameCanvas2.strings.getString(rows[rowIndex].labelId), layout.offsetX + canvas.levelLoader.textPad, layout.offsetY, 20);
            }
            canvas.levelLoader.paint(graphics, layout.offsetY + (GameState.itemHeight << 1));
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        } else if (rowIndex != 4 && rowIndex != 3) {
            int drawLimit = shownCount;
            PuzzleCanvas.returnTo = rows[rowIndex].selected;
            if (items[0].stringId == -2) {
                drawLimit = 0;
            }
            for (int idx = 0; idx < drawLimit && visibleSlots[idx] != -1 && items[visibleSlots[idx]].stringId != -1; idx++) {
                int itemIdx = visibleSlots[idx];
                if (rows[rowIndex].selected == itemIdx) {
                    canvas.font.setGlyphs(GameCanvas2.selectedGlyphs);
                    graphics.drawImage(markerImage, slotPositions[idx].x - markerOffsetX, slotPositions[idx].y + (GameState.itemHeight >> 1) + markerOffsetY, 6);
                } else {
                    canvas.font.setGlyphs(GameCanvas2.textGlyphs);
                }
                if (items[itemIdx].stringId != -1 && items[itemIdx].stringId != -2) {
                    String text = GameCanvas2.strings.getString(items[itemIdx].stringId);
                    canvas.font.drawString(graphics, text, slotPositions[idx].x, slotPositions[idx].y, 20);
                }
            }
        } else {
            canvas.font.setGlyphs(GameCanvas2.textGlyphs);
            GameCanvas2.messageText.draw(graphics, 0, messageY, 17);
        }
        owner.drawSoftKeys(rows[rowIndex].leftHintId, rows[rowIndex].rightHintId, graphics);
    }
}
