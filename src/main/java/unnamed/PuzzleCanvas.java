/*
 * Runs the puzzle screen. It first builds its resources one step per frame behind a progress bar.
 * After that, each paint advances the game, moves the camera and draws an isometric board below a
 * two-line header. The integer state selects the mode: 0 is play, 1 is free camera scrolling, 2 is
 * a scrollable text pane shown before levels 0 and 1, and 3 is an animated ending reached after
 * the last level when every level is solved. While menuActive is set, keys and painting go to a
 * paged menu whose rows showMenu builds and handleMenuAction acts on; otherwise keys move the
 * player or set the camera scroll flags. The constructor reads solved flags and the current level
 * from record store 0 and three settings from record store 1, and saveProgress writes store 0 back
 * in the same order.
 */
package unnamed;

import Main.NintaiiMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleCanvas extends Actor {
    private Image leftArrow;
    private Image rightArrow;
    private Image topArrow;
    private Image bottomArrow;
    private GameCanvas2 canvas;
    /**
     * Camera offset into a 650 by 450 board world. The clamps in updateState and loadLevel keep it
     * between 0 and 650 minus the screen width horizontally, and between 0 and 450 minus the
     * screen height vertically.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Camera position saved when key 29 enters look-around state 1, and restored when key 29
     * leaves it, so free scrolling never moves the play view.
     */
    private int savedCameraX;
    private int savedCameraY;
    /**
     * Set by key presses in state 1 and cleared on key release or when the menu opens. updateState
     * acts on only one flag per frame, checking right, left, up, then down.
     */
    private boolean scrollLeft;
    private boolean scrollRight;
    private boolean scrollUp;
    private boolean scrollDown;
    /**
     * Starts at 60 but load step 9 sets it to 80 before the panel bounds are computed from it.
     */
    private int panelSize = 60;
    /**
     * Screen rectangle the player sprite may move in before updateState scrolls the camera 10
     * pixels toward it.
     */
    private int panelLeft;
    private int panelRight;
    private int panelTop;
    private int panelBottom;
    /**
     * Subtracted only from the right and bottom bounds, so the follow rectangle sits toward the
     * top-left. For example, width 240 gives left 80 and right 240-80-50 = 110.
     */
    private int panelMargin = 50;
    private int screenWidth;
    private int screenHeight;
    public static boolean blueBackground;
    /**
     * Isometric steps: each row adds 26 to x and subtracts 5 from y, and each column adds 10 to x
     * and 15 to y.
     */
    private int originStepX = 26;
    private int tileStepX = 10;
    private int tileStepY = 15;
    private int tileSkewY = 5;
    private PuzzleBoard level;
    private int levelIndex;
    private Offset cursorSprite;
    private Player player;
    /**
     * 0 is play, 1 is look-around scrolling, 2 is the text pane, and 3 is the ending animation, as
     * the branches of updateState, paint and handleKey show.
     */
    private int state;
    /**
     * True from just after updateState until the end of paint, and camera following in updateState
     * is skipped while it is set.
     */
    private boolean drawing;
    /**
     * One flag per level, indexed 0 to PuzzleBoard.maxLevel, and saved by saveProgress.
     */
    public static boolean[] levelSolved;
    private static MenuRenderer menu;
    private int menuIndex;
    /**
     * Selection written into the current menu row by loadImages before it opens row 0. It is set
     * to 0 at load step 10.
     */
    public static int returnTo;
    /**
     * While true, paint draws only the menu and handleKey handles only the menu keys.
     */
    private static boolean menuActive;
    private Image softKeyLeft;
    private Image softKeyRight;
    /**
     * Height of the header bar, two text lines tall, set at load step 11. The board is drawn
     * shifted down by this amount.
     */
    private int softTop;
    /**
     * Top y of the level banner, centring it in the header: (softTop - banner height) / 2.
     */
    private int softY;
    /**
     * Text pane geometry set by loadLevel for levels 0 and 1 and used in state 2 painting.
     */
    private int listY;
    private int listHeight;
    private int listTopY;
    public static PuzzleCanvas instance;
    private int progressPercent;
    private Image titleImage;
    private Image mapBackground;
    private Image themeImage;
    private Image tileImage;
    private int tileWidth;
    private int tileHeight;
    /**
     * Four {x, y, width, height} frames inside themeImage, chosen in loadTheme. The ending
     * animation steps frameIndex from 0 to 3 through them.
     */
    private int[][] menuRects;
    private int frameIndex;
    private int tick;
    /**
     * Height of the last frame. titleOffsetY is the top of the band the frames are centred in.
     */
    private int menuRectHeight;
    private int titleOffsetY;
    /**
     * Clip rectangle and source offset of the current ending frame, recomputed on every state 3
     * paint.
     */
    private int clipY;
    private int clipX;
    private int clipWidth;
    private int clipHeight;
    private int frameOffsetX;
    private int frameOffsetY;
    /**
     * Set when frameIndex reaches its last frame, and after that paint shows the closing prompt
     * string.
     */
    private boolean animationDone;

    public PuzzleCanvas() {
        // Published as a static so other code can reach the single live screen.
        instance = this;
        canvas = GameCanvas2.instance;
        // With maxLevel 99 there are 100 levels, and levelSolved gets one slot for each.
        PuzzleBoard.maxLevel = 99;
        levelSolved = new boolean[PuzzleBoard.maxLevel + 1];
        // The read helpers advance a shared cursor, so it is reset before each record store is
        // parsed.
        GameCanvasLoop.readPos = 0;
        // Record store 0 holds one boolean per level followed by the level index byte, the order
        // saveProgress writes. When the store is absent, all levels stay unsolved and levelIndex
        // stays 0.
        if ((GameCanvasLoop.inputData = GameCanvasLoop.readRecordStore(0)) != null) {
            for (int i = 0; i < PuzzleBoard.maxLevel + 1; ++i) {
                levelSolved[i] = GameCanvasLoop.readBoolean();
            }
            levelIndex = GameCanvasLoop.readByte();
        }
        GameCanvasLoop.readPos = 0;
        // Record store 1 holds background, sound and vibration flags in that order.
        if ((GameCanvasLoop.inputData = GameCanvasLoop.readRecordStore(1)) != null) {
            blueBackground = GameCanvasLoop.readBoolean();
            GameCanvas2.soundEnabled = GameCanvasLoop.readBoolean();
            GameCanvas2.vibrationOn = GameCanvasLoop.readBoolean();
            // Each toggle shows the label of the current setting, and choosing it switches the
            // setting. The blue background shows item 20, whose handler turns it off, and the
            // other background item 19.
            if (blueBackground) {
                GameState.backgroundItem = 20;
            } else {
                GameState.backgroundItem = 19;
            }
            // Music item 13 is shown while sound is on, and its handler turns sound off and
            // switches to 14. Vibration uses 17 and 18 the same way.
            if (GameCanvas2.soundEnabled) {
                GameState.musicItem = 13;
            } else {
                GameState.musicItem = 14;
            }
            if (GameCanvas2.vibrationOn) {
                GameState.vibrateItem = 17;
            } else {
                GameState.vibrateItem = 18;
            }
        } else {
            // Without a settings record only vibration gets a default. Sound and background keep
            // their static initial values.
            GameCanvas2.vibrationOn = true;
            GameState.vibrateItem = 17;
        }
    }

    private void showMenu(final int menuIndex, boolean b) {
        // An index of -1 opens row 0 from scratch, forcing its cursor reset.
        int menuIndex2 = menuIndex;
        if (menuIndex2 == -1) {
            menuIndex2 = (this.menuIndex = 0);
            b = true;
        }
        this.menuIndex = menuIndex2;
        // Each row shows at most seven entries. The layout is computed before the row switch
        // because rows 5 to 7 read menu.layout.frame.
        menu.visibleCount = 7;
        if (b) {
            menu.rows[menuIndex2].reset();
        }
        menu.computeLayout(5);
        int[] items;
        int[] extras;
        int n;
        switch (menuIndex2) {
            case 0: {
                // In row 0 the extras values 3, 1, 2 and 4 are row numbers built below, and the
                // first item, which handleMenuAction resumes with directly, has -1.
                items = new int[] { 7, 25, 8, 10, 26 };
                extras = new int[] { -1, 3, 1, 2, 4 };
                n = items.length;
                menu.setRow(menuIndex2, items, extras, -1, n, -1, -1, 3, -1);
                menu.setRowItems(menuIndex2, items, n);
                break;
            }
            case 1: {
                // With a preset language the settings row drops item 21, whose extras value 8 is
                // the language row, so the language cannot be changed.
                if (NintaiiMIDlet.presetLanguage == null) {
                    items = new int[] { GameState.musicItem, GameState.vibrateItem, GameState.backgroundItem, 21 };
                    extras = new int[] { 1, 1, 1, 8 };
                    n = items.length;
                    menu.setRow(menuIndex2, items, extras, -1, n, -1, 0, 3, 4);
                    menu.setRowItems(menuIndex2, items, n);
                    break;
                } else {
                    items = new int[] { GameState.musicItem, GameState.vibrateItem, GameState.backgroundItem };
                    extras = new int[] { 1, 1, 1 };
                    n = items.length;
                    menu.setRow(menuIndex2, items, extras, -1, n, -1, 0, 3, 4);
                    menu.setRowItems(menuIndex2, items, n);
                    break;
                }
            }
            case 2: {
                // The extras 5, 6 and 7 are the scrolling text rows built below.
                items = new int[] { 22, 23, 24 };
                extras = new int[] { 5, 6, 7 };
                n = items.length;
                menu.setRow(menuIndex2, items, extras, -1, n, -1, 0, 3, 4);
                menu.setRowItems(menuIndex2, items, n);
                break;
            }
            case 8: {
                // One item per available locale, in the order they are stored. A locale not in
                // this list leaves its entry at 0.
                items = new int[NintaiiMIDlet.locales.size()];
                for (int i = 0; i < items.length; ++i) {
                    final String s = (String)NintaiiMIDlet.locales.elementAt(i);
                    if (s.equals("en-GB")) {
                        items[i] = 43;
                    } else if (s.equals("fr-FR")) {
                        items[i] = 47;
                    } else if (s.equals("it-IT")) {
                        items[i] = 44;
                    } else if (s.equals("de-DE")) {
                        items[i] = 46;
                    } else if (s.equals("es-ES")) {
                        items[i] = 45;
                    }
                }
                (menu.rows[this.menuIndex]).selected = GameState.languageItem;
                n = items.length;
                menu.setRow(menuIndex2, items, null, -1, n, 1, 1, 3, 4);
                menu.setRowItems(menuIndex2, items, n);
                break;
            }
            case 3: {
                // Row 3 shows a wrapped message and no items. handleKey ignores key 21 there, so
                // only key 27 confirms, which reloads the level.
                GameCanvas2.messageText.wrap(canvas.font, GameCanvas2.strings.getString(38), GameState.screenWidth);
                n = GameCanvas2.messageText.getHeight();
                // Centres the wrapped message vertically in the space below the header, after
                // the bottom margin. For example, height 320 with the header ending at 100, margin 10
                // and text height 60 gives (320-110-60)>>1 = 75.
                final int n2 = GameState.screenHeight - (MenuRenderer.headerY + MenuRenderer.headerHeight + GameState.margin) - n >> 1;
                MenuRenderer.messageY = MenuRenderer.headerY + MenuRenderer.headerHeight + n2;
                menu.setRow(menuIndex2, null, null, -1, 0, -1, 0, 1, 2);
                break;
            }
            case 4: {
                GameCanvas2.messageText.wrap(canvas.font, GameCanvas2.strings.getString(39), GameState.screenWidth);
                n = GameCanvas2.messageText.getHeight();
                // Row 4 uses the same centring as row 3, and confirming it leaves this screen
                // through Actor.switchScreen.
                final int n2 = GameState.screenHeight - (MenuRenderer.headerY + MenuRenderer.headerHeight + GameState.margin) - n >> 1;
                MenuRenderer.messageY = MenuRenderer.headerY + MenuRenderer.headerHeight + n2;
                menu.setRow(menuIndex2, null, null, -1, 0, -1, 0, 1, 2);
                break;
            }
            case 5: {
                // Lines that fit in the text frame after a margin on each side. For example, frame
                // 200, margin 10 and line height 18 give (200-20)/18 = 10 lines.
                final int n3 = (menu.layout.frame - (GameState.margin << 1)) / GameState.lineHeight;
                canvas.levelLoader.setTextId(27, n3);
                menu.setRow(menuIndex2, null, null, 22, 0, -1, 2, -1, 4);
                break;
            }
            case 6: {
                final int n3 = (menu.layout.frame - (GameState.margin << 1)) / GameState.lineHeight;
                canvas.levelLoader.setTextId(28, n3);
                menu.setRow(menuIndex2, null, null, 23, 0, -1, 2, -1, 4);
                break;
            }
            case 7: {
                final int n3 = (menu.layout.frame - (GameState.margin << 1)) / GameState.lineHeight;
                // Row 7 joins three strings on separate lines into one scrollable text.
                final String s2 = String.valueOf(GameCanvas2.strings.getString(31)) + "\n" + GameCanvas2.strings.getString(29) + "\n" + GameCanvas2.strings.getString(30);
                canvas.levelLoader.setText(s2, n3);
                menu.setRow(menuIndex2, null, null, 24, 0, -1, 2, -1, 4);
                break;
            }
            default:
                break;
        }
    }

    public final void onVisibilityChanged(final boolean b) {
    }

    public final void loadImages(final boolean b) {
        // Opens the menu only from play or look-around, and never when it is already open. Calls
        // with a false argument do nothing.
        if (b && !PuzzleCanvas.menuActive) {
            if (state != 0 && state != 1) {
                return;
            }
            PuzzleCanvas.menuActive = true;
            if (state == 1) {
                // Clears every scroll flag so the camera does not keep scrolling after the menu
                // closes, since the key releases may never arrive.
                scrollLeft = (scrollRight = (scrollUp = (scrollDown = false)));
            }
            (menu.rows[menuIndex]).selected = PuzzleCanvas.returnTo;
            showMenu(0, true);
        }
    }

    private void updateState() {
        if (state == 1) {
            // Only one direction is applied per frame, checked in the order right, left, up, down.
            if (scrollRight) {
                // Steps 10 pixels until the right edge reaches 640, then snaps to 650 minus the
                // width. For example, width 240 goes 390 to 400, and then to 410 because 400+240
                // is not below 640.
                if (cameraX + screenWidth < 640) {
                    cameraX += 10;
                } else {
                    cameraX = 650 - screenWidth;
                }
                return;
            }
            if (scrollLeft) {
                // Steps left by 10 while that stays non-negative, else snaps to 0, so 7 becomes 0.
                if (cameraX >= 10) {
                    cameraX -= 10;
                } else {
                    cameraX = 0;
                }
                return;
            }
            if (scrollUp) {
                if (cameraY >= 10) {
                    cameraY -= 10;
                } else {
                    cameraY = 0;
                }
                return;
            }
            if (scrollDown) {
                if (cameraY + screenHeight < 440) {
                    cameraY += 10;
                } else {
                    cameraY = 450 - screenHeight;
                }
                return;
            }
        } else {
            if (state == 0) {
                // After a level is solved, stepCounter plays effect frames 0 to 3. On the fifth
                // frame the level's completion is handled.
                if (player.finished && player.mode == 0) {
                    if (player.stepCounter < 4) {
                        ++player.stepCounter;
                    } else {
                        player.stepCounter = 0;
                        player.finished = false;
                        // Vibration is enabled before vibrating, since the settings toggle may
                        // have disabled it on the canvas.
                        if (GameCanvas2.vibrationOn) {
                            canvas.setVibrationEnabled(true);
                            canvas.vibrate(750);
                        }
                        // Progress is saved before levelIndex changes, so the stored index is that
                        // of the level just solved.
                        saveProgress();
                        // Only after the last level does the ending play, and only if every flag
                        // in levelSolved is set. Otherwise play wraps to level 0 through
                        // nextLevel.
                        if (levelIndex == PuzzleBoard.maxLevel) {
                            boolean b = true;
                            for (int i = 0; i < PuzzleCanvas.levelSolved.length; ++i) {
                                if (!PuzzleCanvas.levelSolved[i]) {
                                    b = false;
                                    break;
                                }
                            }
                            if (b) {
                                loadTheme();
                                state = 3;
                            } else {
                                nextLevel();
                            }
                        } else {
                            nextLevel();
                        }
                    }
                }
                // A push animation with direction 1 counts up from 0 to 1 and ends on the next
                // frame, and direction 2 counts down to 0. For example, a counter of 0 with
                // direction 1 shows frames mode+0 and mode+1.
                if (player.mode != 0) {
                    if (player.pushDirection == 1) {
                        if (player.pushCounter <= 0) {
                            ++player.pushCounter;
                        } else {
                            player.mode = 0;
                            player.pushCounter = 0;
                        }
                    } else if (player.pushDirection == 2) {
                        if (player.pushCounter > 0) {
                            --player.pushCounter;
                        } else {
                            player.mode = 0;
                            player.pushCounter = 0;
                        }
                    }
                }
                if (drawing) {
                    return;
                }
                // Keep the player's screen position inside the follow panel
                final int n = 20 - cameraX - Sprites.frames[0].originX + player.row * originStepX + player.col * tileStepX;
                final int n2 = 130 - cameraY - Sprites.frames[0].originY + player.col * tileStepY - player.row * tileSkewY;
                // Each side is checked on its own, so the camera can move 10 pixels on both axes
                // in one frame. These clamps match the ones used for manual scrolling.
                if (n < panelLeft) {
                    if (cameraX >= 10) {
                        cameraX -= 10;
                    } else {
                        cameraX = 0;
                    }
                }
                if (n > panelRight) {
                    if (cameraX + screenWidth < 640) {
                        cameraX += 10;
                    } else {
                        cameraX = 650 - screenWidth;
                    }
                }
                if (n2 < panelTop) {
                    if (cameraY >= 10) {
                        cameraY -= 10;
                    } else {
                        cameraY = 0;
                    }
                }
                if (n2 > panelBottom) {
                    if (cameraY + screenHeight < 440) {
                        cameraY += 10;
                    } else {
                        cameraY = 450 - screenHeight;
                    }
                }
            } else if (state == 3) {
                // The ending frame advances every fourth tick and stops at 3, so animationDone is
                // set from tick 12 onward.
                ++tick;
                if (tick % 4 == 0) {
                    ++frameIndex;
                }
                if (frameIndex >= 3) {
                    frameIndex = 3;
                    animationDone = true;
                }
            }
        }
    }

    public final void paint(final Graphics graphics) {
        if (gameState.splashing) {
            // Resources are set up one step per frame while the progress bar is shown
            screenWidth = GameState.screenWidth;
            screenHeight = GameState.screenHeight;
            if (GameState.loadStep == 4) {
                // The board and player exist from step 4 on. The menu and level loading at step 10
                // need them.
                level = new PuzzleBoard();
                player = new Player();
            }
            if (GameState.loadStep == 5) {
                Sprites.loadTerrain();
            }
            if (GameState.loadStep == 6) {
                Sprites.loadFigures();
            }
            if (GameState.loadStep == 8) {
                cursorSprite = new Offset();
                state = 0;
                drawing = false;
            }
            if (GameState.loadStep == 9) {
                // With width 240 and height 320 this gives panelLeft 80, panelRight 110, panelTop
                // 120 and panelBottom 150.
                panelSize = 80;
                panelLeft = (screenWidth - panelSize) / 2;
                panelRight = screenWidth - panelLeft - panelMargin;
                panelTop = (screenHeight - panelSize) / 2;
                panelBottom = screenHeight - panelTop - panelMargin;
            }
            if (GameState.loadStep == 10) {
                // The menu must exist before loadLevel or showMenu run. Both step 10 blocks run in
                // the same frame, the menu first.
                PuzzleCanvas.menu = new MenuRenderer(gameState);
                MenuRenderer.loadImages();
                PuzzleCanvas.menu.allocate(9);
                showMenu(0, true);
                PuzzleCanvas.returnTo = 0;
            }
            if (GameState.loadStep == 10) {
                loadLevel();
            }
            if (GameState.loadStep == 11) {
                // Each image is loaded only if still null, so a repeated step does not reload it.
                if (softKeyRight == null) {
                    softKeyRight = ImageLoader.load(8196);
                }
                if (softKeyLeft == null) {
                    softKeyLeft = ImageLoader.load(8199);
                }
                if (GameState.solvedBanner == null) {
                    GameState.solvedBanner = ImageLoader.load(8200);
                    // Cell size is taken from the solved banner. softY uses it to centre the
                    // banners in the header.
                    GameState.cellWidth = GameState.solvedBanner.getWidth();
                    GameState.cellHeight = GameState.solvedBanner.getHeight();
                }
                if (GameState.unsolvedBanner == null) {
                    GameState.unsolvedBanner = ImageLoader.load(8202);
                }
                if (leftArrow == null) {
                    leftArrow = ImageLoader.load(8192);
                }
                if (rightArrow == null) {
                    rightArrow = ImageLoader.load(8193);
                }
                if (topArrow == null) {
                    topArrow = ImageLoader.load(8194);
                }
                if (bottomArrow == null) {
                    bottomArrow = ImageLoader.load(8195);
                }
                // Releases the loader's resources after this batch of loads.
                ImageLoader.release();
                softTop = GameState.lineHeight << 1;
                softY = softTop - GameState.cellHeight >> 1;
            }
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            graphics.setColor(16777215);
            // Loading needs 25 steps. For example, step 10 gives 40 percent.
            this.progressPercent = GameState.loadStep * 100 / 25;
            if (this.progressPercent >= 100) {
                this.progressPercent = 100;
            }
            // The bar width is the screen width rounded down to hundreds plus 4, so the fill width
            // percent*(n/100) fits inside its border. For example, width 240 gives n = 204 at x
            // 18, and 100 percent fills 200 pixels.
            final int n = GameState.screenWidth / 100 * 100 + 4;
            final int n2 = GameState.screenHeight - 30 - 10;
            final int n3 = GameState.screenWidth - n >> 1;
            graphics.setColor(4276545);
            GameCanvasLoop.fillRoundRect(graphics, n3, n2, n, 15, 15, 15);
            graphics.setColor(1907997);
            GameCanvasLoop.fillRoundRect(graphics, n3 + 1, n2 + 1, n - 2, 13, 13, 13);
            graphics.setColor(5674474);
            GameCanvasLoop.fillRoundRect(graphics, n3 + 2, n2 + 2, this.progressPercent * (n / 100), 11, 11, 11);
            // The step count rises once per frame until 100 percent. The frame after that ends
            // splashing and the game starts painting.
            if (this.progressPercent < 100) {
                GameState.loadStep++;
            } else {
                gameState.splashing = false;
            }
            return;
        }
        // While the menu is open, neither updateState nor the board runs, so the game is paused.
        if (PuzzleCanvas.menuActive) {
            menu.paintCompact(graphics, menuIndex);
            return;
        }
        updateState();
        drawing = true;
        // The ending scene tiles the background image, centres the map, and draws the title image
        // at the top and again turned 180 degrees at the bottom.
        if (state == 3) {
            for (int n4 = 0; n4 < GameState.screenWidth; n4 += tileWidth) {
                for (int i = 0; i < GameState.screenHeight; i += tileHeight) {
                    graphics.drawImage(tileImage, n4, i, 20);
                }
            }
            graphics.drawImage(mapBackground, screenWidth >> 1, screenHeight >> 1, 3);
            graphics.drawImage(titleImage, 0, 0, 20);
            graphics.drawRegion(titleImage, 0, 0, titleImage.getWidth(), titleImage.getHeight(), 3, 0, screenHeight, 36);
            clipWidth = menuRects[frameIndex][2];
            clipHeight = menuRects[frameIndex][3];
            frameOffsetX = menuRects[frameIndex][0];
            frameOffsetY = menuRects[frameIndex][1];
            // The clip is centred horizontally and vertically within the band below the title, and
            // the theme image is drawn shifted so only the current frame's rectangle shows. For
            // example, width 240 and frame {17, 0, 178, 25} give clipX 31 and the image drawn at x
            // 14.
            clipX = GameState.screenWidth - clipWidth >> 1;
            clipY = titleOffsetY + (menuRectHeight - clipHeight >> 1);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.drawImage(themeImage, clipX - frameOffsetX, clipY - frameOffsetY, 20);
            // The clip is restored to the full screen so later drawing is not cut to the frame.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (animationDone) {
                canvas.font.setGlyphs(GameCanvas2.selectedGlyphs);
                // On screens under 160 pixels high the prompt sits 2 pixels above the bottom
                // instead of a full margin.
                if (screenHeight >= 160) {
                    canvas.font.drawString(graphics, GameCanvas2.strings.getString(37), GameState.screenWidth >> 1, screenHeight - GameState.margin, 33);
                } else {
                    canvas.font.drawString(graphics, GameCanvas2.strings.getString(37), GameState.screenWidth >> 1, screenHeight - 2, 33);
                }
            }
        } else {
            // The board is drawn in coordinates shifted down by the header height and then shifted
            // back, so the header drawn next covers the top rows.
            graphics.translate(0, softTop);
            drawBoard(graphics);
            graphics.translate(0, -softTop);
            graphics.setColor(6447714);
            graphics.fillRect(0, 0, GameState.screenWidth, softTop);
            // The banner shows whether the current level has been solved before.
            if (PuzzleCanvas.levelSolved[levelIndex]) {
                graphics.drawImage(GameState.solvedBanner, 2, softY, 20);
            } else {
                graphics.drawImage(GameState.unsolvedBanner, 2, softY, 20);
            }
            if (this.screenWidth < 240) {
                canvas.font.setGlyphs(GameCanvas2.levelGlyphs);
                // Line one shows a label with the one-based level number. Line two shows the
                // level's title.
                canvas.font.drawString(graphics, String.valueOf(GameCanvas2.strings.getString(40)) + (levelIndex + 1), GameState.screenWidth >> 1, 0, 17);
                canvas.font.drawString(graphics, level.title, GameState.screenWidth >> 1, GameState.lineHeight, 17);
            } else {
                canvas.font.setGlyphs(GameCanvas2.levelGlyphs);
                canvas.font.drawString(graphics, String.valueOf(GameCanvas2.strings.getString(40)) + (levelIndex + 1), GameState.screenWidth >> 1, 0, 17);
                canvas.font.drawString(graphics, level.title, GameState.screenWidth >> 1, GameState.lineHeight, 17);
            }
        }
        // Play shows both soft key images. Look-around shows an arrow for each direction that can
        // still scroll.
        if (state == 0) {
            graphics.drawImage(softKeyLeft, 2, GameState.screenHeight - 4, 36);
            graphics.drawImage(softKeyRight, GameState.screenWidth - 2, GameState.screenHeight, 40);
        } else if (state == 1) {
            if (cameraX > 0) {
                graphics.drawImage(leftArrow, 0, (screenHeight - leftArrow.getHeight() >> 1) + (softTop >> 1), 20);
            }
            if (cameraY > 0) {
                graphics.drawImage(topArrow, screenWidth - topArrow.getWidth() >> 1, softTop, 20);
            }
            // The right arrow disappears once cameraX reaches the 650 minus width limit that the
            // scroll clamps stop at.
            if (cameraX < 650 - screenWidth) {
                graphics.drawImage(rightArrow, screenWidth - rightArrow.getWidth(), (screenHeight - leftArrow.getHeight() >> 1) + (softTop >> 1), 20);
            }
            if (cameraY < 450 - screenHeight) {
                graphics.drawImage(bottomArrow, screenWidth - topArrow.getWidth() >> 1, screenHeight - bottomArrow.getHeight(), 20);
            }
            gameState.drawSoftKeys(-1, 4, graphics);
        }
        // The text pane is drawn over the board with a filled backdrop one line taller above and
        // below than the text.
        if (state == 2) {
            graphics.setColor(6447714);
            GameCanvasLoop.fillRect(graphics, listTopY, screenWidth, listHeight);
            canvas.font.setGlyphs(GameCanvas2.levelGlyphs);
            canvas.levelLoader.paint(graphics, listY);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            gameState.drawSoftKeys(5, -1, graphics);
        }
        drawing = false;
    }

    private void loadTheme() {
        // Sprites.unloadForEnding is called before the ending images load.
        Sprites.unloadForEnding();
        if (mapBackground == null) {
            mapBackground = ImageLoader.load(11265);
        }
        if (themeImage == null) {
            // A GameState.language outside 0 to 4 leaves themeImage and menuRects unset. The later
            // menuRects access would then fail.
            switch (GameState.language) {
                case 0: {
                    themeImage = ImageLoader.load(11266);
                    break;
                }
                case 1: {
                    themeImage = ImageLoader.load(12290);
                    break;
                }
                case 2: {
                    themeImage = ImageLoader.load(12291);
                    break;
                }
                case 3: {
                    themeImage = ImageLoader.load(12289);
                    break;
                }
                case 4: {
                    themeImage = ImageLoader.load(12288);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Each image is loaded only once. reset() nulls them so a later ending loads them again.
        if (titleImage == null) {
            titleImage = ImageLoader.load(11264);
        }
        if (tileImage == null) {
            tileImage = ImageLoader.load(4097);
            tileWidth = tileImage.getWidth();
            tileHeight = tileImage.getHeight();
        }
        // Frame rectangles inside the theme image, per screen size and theme
        if (GameState.screenHeight > 220) {
            switch (GameState.language) {
                case 0: {
                    menuRects = new int[][] { { 17, 0, 178, 25 }, { 11, 25, 191, 28 }, { 0, 53, 213, 32 }, { 0, 85, 213, 32 } };
                    break;
                }
                case 1: {
                    menuRects = new int[][] { { 17, 0, 178, 24 }, { 11, 24, 191, 28 }, { 0, 52, 213, 32 }, { 0, 84, 213, 32 } };
                    break;
                }
                case 2: {
                    menuRects = new int[][] { { 26, 0, 126, 20 }, { 16, 20, 146, 22 }, { 0, 42, 177, 26 }, { 0, 68, 177, 26 } };
                    break;
                }
                case 3: {
                    menuRects = new int[][] { { 15, 0, 148, 20 }, { 9, 20, 159, 23 }, { 0, 43, 177, 26 }, { 0, 69, 177, 26 } };
                    break;
                }
                case 4: {
                    menuRects = new int[][] { { 13, 0, 131, 20 }, { 8, 20, 141, 22 }, { 0, 42, 156, 26 }, { 0, 68, 156, 26 } };
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (GameState.screenHeight > 160) {
            switch (GameState.language) {
                case 0: {
                    menuRects = new int[][] { { 17, 0, 132, 19 }, { 8, 19, 150, 21 }, { 0, 40, 167, 23 }, { 0, 63, 167, 23 } };
                    break;
                }
                case 1: {
                    menuRects = new int[][] { { 17, 0, 133, 19 }, { 8, 19, 151, 21 }, { 0, 40, 167, 23 }, { 0, 63, 167, 23 } };
                    break;
                }
                case 2: {
                    menuRects = new int[][] { { 10, 0, 105, 17 }, { 1, 17, 123, 19 }, { 0, 36, 126, 20 }, { 0, 56, 126, 20 } };
                    break;
                }
                case 3: {
                    menuRects = new int[][] { { 14, 0, 126, 17 }, { 8, 17, 139, 19 }, { 0, 36, 154, 20 }, { 0, 56, 154, 20 } };
                    break;
                }
                case 4: {
                    menuRects = new int[][] { { 13, 0, 110, 17 }, { 7, 17, 122, 19 }, { 0, 36, 136, 20 }, { 0, 56, 136, 21 } };
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            switch (GameState.language) {
                case 0: {
                    menuRects = new int[][] { { 18, 0, 88, 12 }, { 9, 12, 107, 17 }, { 0, 29, 125, 18 }, { 0, 47, 125, 18 } };
                    break;
                }
                case 1: {
                    menuRects = new int[][] { { 18, 0, 88, 12 }, { 9, 12, 107, 17 }, { 0, 29, 125, 18 }, { 0, 47, 125, 18 } };
                    break;
                }
                case 2: {
                    menuRects = new int[][] { { 12, 0, 65, 10 }, { 6, 10, 78, 14 }, { 0, 24, 89, 15 }, { 0, 39, 89, 15 } };
                    break;
                }
                case 3: {
                    menuRects = new int[][] { { 16, 0, 73, 10 }, { 7, 10, 90, 14 }, { 0, 24, 104, 15 }, { 0, 39, 104, 15 } };
                    break;
                }
                case 4: {
                    menuRects = new int[][] { { 13, 0, 79, 14 }, { 7, 14, 91, 15 }, { 0, 29, 104, 17 }, { 0, 46, 104, 17 } };
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // The last frame's height is the band height. The band ends 2 pixels above the title
        // image's bottom.
        menuRectHeight = menuRects[3][3];
        titleOffsetY = titleImage.getHeight() - menuRectHeight - 2;
        ImageLoader.release();
    }

    private void drawBoard(final Graphics graphics) {
        int n;
        // The frame whose width and height step the background tiling depends on the background
        // setting. The tiling covers the whole 650 by 450 world.
        if (PuzzleCanvas.blueBackground) {
            n = 15;
        } else {
            n = 16;
        }
        int n4;
        for (int i = 0; i < 650; i += n4) {
            n4 = Sprites.frames[n].width;
            for (int j = 0; j < 450; j += Sprites.frames[n].height) {
                graphics.drawImage(Sprites.backgroundImage, i - cameraX, j - cameraY, 20);
            }
        }
        // Rows are drawn from the highest index down. A higher row sits further up the screen, so
        // lower rows drawn later overlap it.
        for (int k = 0; k < level.cols; ++k) {
            for (int l = level.rows - 1; l >= 0; --l) {
                // Tile shade alternates like a checkerboard: it equals (column + row) % 2. For
                // example, column 1, row 0 gives 1.
                int n2 = 0;
                if (k % 2 == 0) {
                    n2 = l % 2;
                } else {
                    n2 = (l + 1) % 2;
                }
                if (level.isOccupied(l, k)) {
                    Sprites.drawTile(graphics, 20 - cameraX - Sprites.frames[0].originX + Sprites.frames[0].frameIndex + l * originStepX + k * tileStepX, 130 - cameraY - Sprites.frames[0].originY + Sprites.frames[0].duration + k * tileStepY - l * tileSkewY, n2);
                    // An edge piece, frame offset 8, is added when the cell to the right (next
                    // column) or the row below (index minus one) has code 2. Cells on the last
                    // column or row 0 are skipped.
                    if (k < level.cols - 1 && l > 0) {
                        final int n3 = level.cells[l][k + 1];
                        if (n3 == 2 || level.cells[l - 1][k] == 2) {
                            Sprites.drawEdge(graphics, 20 - cameraX - Sprites.frames[0].originX + Sprites.frames[0].frameIndex + l * originStepX + k * tileStepX, 130 - cameraY - Sprites.frames[0].originY + Sprites.frames[0].duration + k * tileStepY - l * tileSkewY, n2 + 8);
                        }
                    }
                }
                if (level.isDoor(l, k)) {
                    // A door's frame is 2 plus how far its code lies above doorCodes[0], so
                    // doorCodes[0]+1 uses frame 3.
                    drawTileAt(graphics, 20 - cameraX, 130 - cameraY, l, k, 2 + (level.cells[l][k] - level.doorCodes[0]));
                }
                if (level.isStateOne(l, k)) {
                    drawTileAt(graphics, 20 - cameraX, 130 - cameraY, l, k, 6);
                }
                if (level.hasStateCode(l, k, false)) {
                    drawTileAt(graphics, 20 - cameraX, 130 - cameraY, l, k, 7);
                }
            }
        }
        // A second pass draws the objects and the player, in an order chosen by the player's mode
        // so that moving sprites overlap their neighbours correctly.
        if (player.mode == 0 && (player.action == 12 || player.action == 13)) {
            for (int col = 0; col < level.cols; ++col) {
                for (int row = level.rows - 1; row >= 0; --row) {
                    // When a level is solved, code 2 cells are drawn without the player, with
                    // effect frames 41 to 44 following stepCounter 0 to 3.
                    if (player.finished && (level.cells[row][col]) == 2) {
                        drawCell(graphics, row, col, false);
                        if (player.stepCounter < 4) {
                            Sprites.drawEffect(graphics, 20 - cameraX - Sprites.frames[41 + player.stepCounter].originX + Sprites.frames[41 + player.stepCounter].frameIndex + row * originStepX + col * tileStepX, 130 - cameraY - Sprites.frames[41 + player.stepCounter].originY + Sprites.frames[41 + player.stepCounter].duration + col * tileStepY - row * tileSkewY, 41 + player.stepCounter);
                        }
                    } else {
                        drawCell(graphics, row, col, true);
                    }
                }
            }
        } else if (player.mode == Player.MODE_PUSH_NORTH || player.mode == Player.MODE_PUSH_SOUTH) {
            for (int col2 = 0; col2 < level.cols; ++col2) {
                for (int n6 = level.rows - 1; n6 >= 0; --n6) {
                    drawCell(graphics, n6, col2, true);
                }
            }
        } else if ((player.mode == 0 && player.action == 14) || player.mode == 17 || player.mode == Player.MODE_LIFT) {
            for (int row3 = level.rows - 1; row3 >= 0; --row3) {
                for (int col4 = 0; col4 < level.cols; ++col4) {
                    drawCell(graphics, row3, col4, true);
                }
            }
        } else if (player.mode == Player.MODE_PUSH_EAST) {
            for (int col4 = 0; col4 < level.cols; ++col4) {
                for (int n8 = level.rows - 1; n8 >= 0; --n8) {
                    // When the next column is the pushed column, the sprite is drawn before both
                    // columns' cells in each row. The column skip below then avoids drawing the
                    // pushed column twice.
                    if (player.pushCol == col4 + 1) {
                        if (player.pushCol == col4 + 1 && player.pushRow == n8) {
                            drawSprite(graphics, 20 - cameraX, 135 - cameraY, player.pushRow, player.pushCol, player.mode + player.pushCounter);
                        }
                        drawCell(graphics, n8, col4, false);
                        drawCell(graphics, n8, col4 + 1, false);
                    } else {
                        drawCell(graphics, n8, col4, false);
                    }
                }
                if (player.pushCol == col4 + 1) {
                    ++col4;
                }
            }
        } else if (player.mode == Player.MODE_PUSH_WEST) {
            for (int n9 = level.rows - 1; n9 >= 0; --n9) {
                for (int n10 = 0; n10 < level.cols; ++n10) {
                    // Mirrors the column case. Rows n9 and n9-1 are drawn together per column when
                    // the lower one holds the pushed sprite, and the extra decrement skips that
                    // row.
                    if (player.pushRow == n9 - 1) {
                        if (player.pushRow == n9 - 1 && player.pushCol == n10) {
                            drawSprite(graphics, 20 - cameraX, 135 - cameraY, player.pushRow, player.pushCol, player.mode + player.pushCounter);
                        }
                        drawCell(graphics, n9, n10, false);
                        drawCell(graphics, n9 - 1, n10, false);
                    } else {
                        drawCell(graphics, n9, n10, false);
                    }
                }
                if (player.pushRow == n9 - 1) {
                    --n9;
                }
            }
        }
    }

    // Isometric placement: each row shifts right and up, each column right and down
    private void drawTileAt(final Graphics graphics, final int x, final int y, final int row, final int col, final int frame) {
        // The frame's frameIndex and duration fields are added as extra x and y offsets after its
        // origin is subtracted. For example, row 1, column 2 at base x 20 gives 20+26+20 = 66
        // minus originX plus that offset.
        Sprites.drawTile(graphics, x - Sprites.frames[frame].originX + Sprites.frames[frame].frameIndex + row * originStepX + col * tileStepX, y - Sprites.frames[frame].originY + Sprites.frames[frame].duration + col * tileStepY - row * tileSkewY, frame);
    }

    private void drawCell(final Graphics graphics, final int n, final int n2, final boolean b) {
        // An object cell with a state code set uses frame 11, and a big block uses frame 10. Both
        // are drawn beneath the player, who is drawn after them.
        if (level.hasStateCode(n, n2, true)) {
            drawTileAt(graphics, 20 - cameraX, 130 - cameraY, n, n2, 11);
        }
        if (level.isBigBlock(n, n2)) {
            drawTileAt(graphics, 20 - cameraX, 130 - cameraY, n, n2, 10);
        }
        // The standing player is drawn only in mode 0. Its screen position and frame height are
        // stored in cursorSprite.
        if (b && player.mode == 0 && player.row == n && player.col == n2) {
            final int x = 20 - cameraX - Sprites.frames[player.action].originX + Sprites.frames[player.action].frameIndex + player.row * originStepX + player.col * tileStepX;
            final int y = 130 - cameraY - Sprites.frames[player.action].originY + Sprites.frames[player.action].duration + player.col * tileStepY - player.row * tileSkewY;
            Sprites.drawPlayer(graphics, x, y, player.action);
            this.cursorSprite.offsetX = x;
            this.cursorSprite.offsetY = y;
            this.cursorSprite.frame = Sprites.frames[player.action].height;
        }
        // During a push, the moving sprite is drawn at its own cell with a base y of 135, five
        // pixels lower than tiles, and frame mode plus pushCounter.
        if (b && player.mode != 0 && player.pushRow == n && player.pushCol == n2) {
            drawSprite(graphics, 20 - cameraX, 135 - cameraY, player.pushRow, player.pushCol, player.mode + player.pushCounter);
        }
    }

    private void drawSprite(final Graphics graphics, final int x, final int y, final int row, final int col, final int frame) {
        // Same placement as drawTileAt, drawn with Sprites.drawPushed.
        Sprites.drawPushed(graphics, x - Sprites.frames[frame].originX + Sprites.frames[frame].frameIndex + row * originStepX + col * tileStepX, y - Sprites.frames[frame].originY + Sprites.frames[frame].duration + col * tileStepY - row * tileSkewY, frame);
    }

    protected final void keyReleased(final int key) {
        // Each direction has two key codes, and releasing either clears that direction's scroll
        // flag.
        switch (key) {
            case 1:
            case 18: {
                scrollUp = false;
                return;
            }
            case 2:
            case 20: {
                scrollLeft = false;
                return;
            }
            case 5:
            case 22: {
                scrollRight = false;
                break;
            }
            case 6:
            case 24: {
                scrollDown = false;
                return;
            }
            default:
                break;
        }
    }

    private void handleMenuAction() {
        // Set to 1 by resume, so the menu closes without following the row's navigation target.
        int n = 0;
        switch (menuIndex) {
            case 0: {
                // Ids -1 and -2 are skipped because they are not actionable entries. In row 0 only
                // item 7, resume, is handled here. The other entries change rows through the target
                // navigation below.
                if (menu.items[(menu.rows[menuIndex]).selected].stringId != -1 && menu.items[(menu.rows[menuIndex]).selected].stringId != -2) {
                    switch (menu.items[(menu.rows[menuIndex]).selected].stringId) {
                        case 7: {
                            PuzzleCanvas.menuActive = false;
                            // Resume reselects the level's theme, one of six chosen by levelIndex
                            // % 6.
                            Sprites.selectTheme(PuzzleCanvas.blueBackground, levelIndex % 6);
                            n = 1;
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (menu.items[(menu.rows[menuIndex]).selected].stringId != -1 && menu.items[(menu.rows[menuIndex]).selected].stringId != -2) {
                    switch (menu.items[(menu.rows[menuIndex]).selected].stringId) {
                        case 19: {
                            PuzzleCanvas.blueBackground = true;
                            GameState.backgroundItem = 20;
                            // Each toggle saves the settings, then applies them at once.
                            GameCanvas2.saveSettings();
                            MenuRenderer.loadBackground();
                            break;
                        }
                        case 20: {
                            PuzzleCanvas.blueBackground = false;
                            GameState.backgroundItem = 19;
                            GameCanvas2.saveSettings();
                            MenuRenderer.loadBackground();
                            break;
                        }
                        case 13: {
                            GameState.musicItem = 14;
                            GameCanvas2.soundEnabled = false;
                            GameCanvas2.saveSettings();
                            // Turning sound on first stops any current sound and then plays effect
                            // 1 as a sample.
                            canvas.stopSound();
                            break;
                        }
                        case 14: {
                            GameState.musicItem = 13;
                            GameCanvas2.soundEnabled = true;
                            GameCanvas2.saveSettings();
                            canvas.stopSound();
                            canvas.playEffect((byte)1);
                            break;
                        }
                        case 17: {
                            GameState.vibrateItem = 18;
                            GameCanvas2.vibrationOn = false;
                            GameCanvas2.saveSettings();
                            canvas.setVibrationEnabled(false);
                            break;
                        }
                        case 18: {
                            GameState.vibrateItem = 17;
                            GameCanvas2.vibrationOn = true;
                            GameCanvas2.saveSettings();
                            canvas.setVibrationEnabled(true);
                            // Turning vibration on gives a 500 ms sample vibration.
                            canvas.vibrate(500);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 3: {
                PuzzleCanvas.menuActive = false;
                // Row 3 confirms a restart, reloading the current level and its start position.
                loadLevel();
                break;
            }
            case 4: {
                PuzzleCanvas.menuActive = false;
                // Row 4 releases the ending and menu images before switching to screen 1.
                reset();
                Actor.switchScreen(1);
                break;
            }
            case 8: {
                // Both the entry index and the language number derived from it are kept. showMenu
                // reselects by entry and loadStrings uses the number.
                GameState.languageItem = (menu.rows[menuIndex]).selected;
                GameState.language = LanguageScreen.localeIndex((menu.rows[menuIndex]).selected);
                // This is passed the new language number, which comes from the selected locale.
                GameCanvas2.loadStrings(GameState.language);
                break;
            }
        }
        // Follows the row's target to the next row. The cursor is reset only when moving to a
        // different row, and never when leaving the language row.
        if (n == 0 && menu.hasTarget(menuIndex)) {
            // The target becomes the new row. For example, choosing settings in row 0 opens row 1
            // with its cursor reset, while re-showing row 1 after a toggle keeps its cursor.
            final int stringId = menu.getTarget(menuIndex);
            final boolean b = stringId != menuIndex;
            boolean b2;
            if (menuIndex == 8) {
                b2 = false;
            } else {
                b2 = b;
            }
            showMenu(stringId, b2);
        }
    }

    protected final void handleKey(final int n) {
        if (PuzzleCanvas.menuActive) {
            switch (n) {
                case 1:
                case 18: {
                    // The text rows 5 to 7 scroll their text with up and down, and the other rows
                    // move the cursor.
                    if (menuIndex == 7 || menuIndex == 6 || menuIndex == 5) {
                        canvas.levelLoader.scroll(true);
                        return;
                    }
                    menu.movePrevious(menuIndex);
                    return;
                }
                case 6:
                case 24: {
                    if (menuIndex == 7 || menuIndex == 6 || menuIndex == 5) {
                        canvas.levelLoader.scroll(false);
                        return;
                    }
                    menu.moveNext(menuIndex);
                    return;
                }
                case 21: {
                    // The confirmation rows ignore key 21, so only key 27 can confirm them.
                    if (menuIndex == 4 || menuIndex == 3) {
                        return;
                    }
                    handleMenuAction();
                    return;
                }
                case 27: {
                    handleMenuAction();
                    return;
                }
                case 29: {
                    // Key 29 goes back to the row's back row when it has one, keeping that row's
                    // cursor.
                    if (menu.hasBackRow(menuIndex)) {
                        showMenu(menu.getBackRow(menuIndex), false);
                        return;
                    }
                    return;
                }
            }
            return;
        }
        // Game keys are ignored until loading has finished.
        if (gameState.splashing) {
            return;
        }
        switch (n) {
            case 1:
            case 18: {
                // In the text pane, up and down scroll. In play they move the player, and in
                // look-around they set the scroll flags that key release clears.
                if (state == 2) {
                    canvas.levelLoader.scroll(true);
                    return;
                }
                if (state == 0) {
                    // The direction codes 2, 3, 0 and 1 are passed to movePlayer for up, down,
                    // left and right.
                    movePlayer(2);
                    return;
                }
                if (state == 1) {
                    scrollUp = true;
                    return;
                }
                break;
            }
            case 6:
            case 24: {
                if (state == 2) {
                    canvas.levelLoader.scroll(false);
                    return;
                }
                if (state == 0) {
                    movePlayer(3);
                    return;
                }
                if (state == 1) {
                    scrollDown = true;
                    return;
                }
                break;
            }
            case 2:
            case 20: {
                if (state == 0) {
                    movePlayer(0);
                    return;
                }
                if (state == 1) {
                    scrollLeft = true;
                    return;
                }
                break;
            }
            case 5:
            case 22: {
                if (state == 0) {
                    movePlayer(1);
                    return;
                }
                if (state == 1) {
                    scrollRight = true;
                    return;
                }
                break;
            }
            case 21: {
                // Key 21 closes the text pane, or in the ending releases its images and leaves
                // this screen.
                if (state == 2) {
                    state = 0;
                    return;
                }
                if (state == 3) {
                    reset();
                    Actor.switchScreen(1);
                    return;
                }
                break;
            }
            case 27: {
                if (state == 2) {
                    state = 0;
                    return;
                }
                // Key 27 in play opens the menu at row 0, with its cursor reset.
                if (state == 0) {
                    PuzzleCanvas.menuActive = true;
                    showMenu(0, true);
                    return;
                }
                break;
            }
            case 29: {
                // Key 29 toggles between play and look-around, saving the camera on entry and
                // restoring it on exit.
                if (state == 0) {
                    state = 1;
                    savedCameraX = cameraX;
                    savedCameraY = cameraY;
                    return;
                }
                if (state == 1) {
                    state = 0;
                    cameraX = savedCameraX;
                    cameraY = savedCameraY;
                    return;
                }
                break;
            }
            case 3: {
                if (state == 0) {
                    // Key 3 skips to the next level and key 10 goes back one, wrapping from level
                    // 0 to the last.
                    nextLevel();
                    return;
                }
                break;
            }
            case 10: {
                if (state == 0) {
                    if (levelIndex > 0) {
                        --levelIndex;
                    } else {
                        levelIndex = PuzzleBoard.maxLevel;
                    }
                    loadLevel();
                    return;
                }
                break;
            }
            case 16: {
                // Key 16 marks every level solved and starts the finish animation. On the last
                // level this leads to the ending.
                if (GameState.cheatUnlocked) {
                    PuzzleCanvas.levelSolved[levelIndex] = true;
                    player.finished = true;
                    player.stepCounter = 0;
                    for (int i = 0; i < PuzzleCanvas.levelSolved.length; ++i) {
                        PuzzleCanvas.levelSolved[i] = true;
                    }
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    private void movePlayer(final int n) {
        // Moves are refused outside play, after solving, or while a push animation runs.
        if (state != 0 || player.finished || player.mode != 0) {
            return;
        }
        player.setDirection(n);
        player.setPosition(player.targetRow, player.targetCol);
        if (player.canMove(level)) {
            // The step sound plays unless the action is 12 and the player's current cell is the
            // exit or a state-one cell.
            if ((player.action != 12 || player.row != level.exitRow || player.col != level.exitCol) && (player.action != 12 || !level.isStateOne(player.row, player.col))) {
                canvas.playEffect((byte)2);
            }
            player.move(n);
            if (player.action == 12) {
                // Reaching the exit marks the level solved and starts the finish animation in
                // updateState.
                if (player.row == level.exitRow && player.col == level.exitCol) {
                    PuzzleCanvas.levelSolved[levelIndex] = true;
                    player.finished = true;
                    player.stepCounter = 0;
                }
                if (level.isStateOne(player.row, player.col)) {
                    // Stepping on a state-one cell toggles the level's state cells.
                    level.toggleStates(player.row, player.col);
                }
                // A door cell moves the player one more cell: doorCodes[0] increases the column,
                // [1] decreases the row, [2] decreases the column and [3] increases the row.
                if (level.isDoor(player.row, player.col)) {
                    final int n2 = level.cells[player.row][player.col];
                    if (n2 == level.doorCodes[0]) {
                        ++player.col;
                    } else if (n2 == level.doorCodes[1]) {
                        --player.row;
                    } else if (n2 == level.doorCodes[2]) {
                        --player.col;
                    } else if (n2 == level.doorCodes[3]) {
                        ++player.row;
                    }
                }
            }
        }
    }

    private void loadLevel() {
        // Resets the ending animation so a later ending starts from its first frame.
        animationDone = false;
        frameIndex = 0;
        tick = 0;
        level.loadLevel(levelIndex);
        final int n = levelIndex % 6;
        Sprites.selectTheme(PuzzleCanvas.blueBackground, n);
        final int startRow = level.startRow;
        final int startCol = level.startCol;
        // Start position in world coordinates, with the same isometric formula as drawing but
        // without the camera offset.
        final int x = 20 - Sprites.frames[0].originX + startRow * originStepX + startCol * tileStepX;
        final int y = 130 - Sprites.frames[0].originY + startCol * tileStepY - startRow * tileSkewY;
        cameraX = 0;
        cameraY = 0;
        // The camera is centred on the start only when the start lies within 100 pixels of the
        // right or bottom edge, then clamped. For example, width 240 and x 320 give cameraX 200.
        if (x > screenWidth - 100) {
            cameraX = x - screenWidth / 2;
            if (cameraX > 650 - screenWidth) {
                cameraX = 650 - screenWidth;
            }
        }
        if (y > screenHeight - 100) {
            cameraY = y - screenHeight / 2;
            if (cameraY > 450 - screenHeight) {
                cameraY = 450 - screenHeight;
            }
        }
        // Keeps the camera non-negative when centring gives a negative value on screens larger
        // than the world.
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        player.row = level.startRow;
        player.col = level.startCol;
        // Action 12 is the one movePlayer checks for exits, doors and state cells.
        player.action = 12;
        if (levelIndex == 0) {
            canvas.font.setGlyphs(GameCanvas2.levelGlyphs);
            final String s = String.valueOf(GameCanvas2.strings.getString(31)) + GameCanvas2.strings.getString(29);
            // The pane fits as many lines as the screen height allows after six margins. If the
            // text is longer, the pane fills that area. Otherwise it is centred.
            final int n2 = (GameState.screenHeight - GameState.margin * 6) / GameState.lineHeight;
            canvas.levelLoader.setText(s, n2);
            if (canvas.levelLoader.layout.getLineCount() > n2) {
                listY = GameState.margin * 3;
                listTopY = listY - GameState.lineHeight;
                listHeight = GameState.screenHeight - GameState.margin * 6 + (GameState.lineHeight << 1);
            } else {
                final int n3 = GameState.screenHeight - GameState.margin * 6;
                final int a = canvas.levelLoader.layout.getHeight();
                // For example, height 320, margin 10 and text height 100 give listY 30+80 = 110,
                // listTopY 110 minus a line, and listHeight 100 plus two lines.
                listY = GameState.margin * 3 + (n3 - a >> 1);
                listTopY = listY - GameState.lineHeight;
                listHeight = a + (GameState.lineHeight << 1);
            }
            state = 2;
            return;
        }
        if (levelIndex == 1) {
            canvas.font.setGlyphs(GameCanvas2.levelGlyphs);
            final String a2 = GameCanvas2.strings.getString(42);
            final int n4 = (GameState.screenHeight - GameState.margin * 6) / GameState.lineHeight;
            canvas.levelLoader.setText(a2, n4);
            if (canvas.levelLoader.layout.getLineCount() > n4) {
                listY = GameState.margin * 3;
                listTopY = listY - GameState.lineHeight;
                listHeight = GameState.screenHeight - GameState.margin * 6 + (GameState.lineHeight << 1);
            } else {
                final int n5 = GameState.screenHeight - GameState.margin * 6;
                final int a3 = canvas.levelLoader.layout.getHeight();
                listY = GameState.margin * 3 + (n5 - a3 >> 1);
                listTopY = listY - GameState.lineHeight;
                listHeight = a3 + (GameState.lineHeight << 1);
            }
            state = 2;
            return;
        }
        state = 0;
    }

    private void nextLevel() {
        // After the last level, play returns to level 0.
        if (levelIndex < PuzzleBoard.maxLevel) {
            ++levelIndex;
        } else {
            levelIndex = 0;
        }
        loadLevel();
    }

    public final void saveProgress() {
        GameCanvasLoop.writePos = 0;
        // The buffer has one entry per level plus one for the level index, the order the
        // constructor reads back. The index is at most 99, so it fits in a byte.
        GameCanvasLoop.outputData = new byte[PuzzleBoard.maxLevel + 1 + 1];
        for (int i = 0; i < PuzzleBoard.maxLevel + 1; ++i) {
            GameCanvasLoop.writeBoolean(PuzzleCanvas.levelSolved[i]);
        }
        GameCanvasLoop.writeByte((byte)levelIndex);
        GameCanvasLoop.writeRecordStore(0, GameCanvasLoop.outputData);
    }

    private void reset() {
        // Releases sprites, the ending images and the menu images.
        Sprites.unloadAll();
        mapBackground = (titleImage = (themeImage = (tileImage = null)));
        MenuRenderer.releaseImages();
    }
}
