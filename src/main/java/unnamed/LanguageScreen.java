/*
 * Runs the intro: a language menu, two timed splash screens, a sound on/off prompt and a final
 * splash, with the static phase choosing what paint draws and how handleKey reacts. The
 * constructor builds the menu labels and hints once from the MIDlet's locale list, or skips the
 * menu when a language is preset. Phases advance 0, 1, 2, 4, 3: 0 and 4 wait for keys, 1 and 2
 * count clock deltas in paint until splashDelay ms pass. On each switch the old images are dropped
 * with onVisibilityChanged(false) and the new ones are fetched with loadImages. Phase 3 leaves
 * through switchScreen(1) on key 21.
 */
package unnamed;

import Main.NintaiiMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LanguageScreen extends Actor {

	private static String[] langLabels;
	private static String[] langHints;
	private short itemCount;

	/** Current step of the intro sequence; 0 is the language menu. */
	public static byte phase;

	private byte selected;
	private int menuTop;
	private int splashDelay = 3000;

	private GameCanvas2 canvas;

	private Image splashImage,tileImage;
	private int tileW,tileH, elapsed;

	public LanguageScreen() {
		super();
		timer.loops = true;
		timer.delayMs = 70L;
		elapsed = 0;
        canvas = GameCanvas2.instance;

		// The labels are static, so they are built once and shared by later instances; a locale
		// other than the five listed leaves a null entry.
		if (langLabels == null) {
			langLabels = new String[NintaiiMIDlet.locales.size()];
			for (int y = 0; y < langLabels.length; ++y) {
				String locale = (String) NintaiiMIDlet.locales.elementAt(y);
				if (locale.equals("en-GB"))
					langLabels[y] = GameState.texts[0];
				else if (locale.equals("fr-FR"))
					langLabels[y] = GameState.texts[4];
				else if (locale.equals("it-IT"))
					langLabels[y] = GameState.texts[1];
				else if (locale.equals("de-DE"))
					langLabels[y] = GameState.texts[3];
				else if (locale.equals("es-ES"))
					langLabels[y] = GameState.texts[2];
			}
		}

		if (langHints == null) {
			langHints = new String[NintaiiMIDlet.locales.size()];
			for (int t = 0; t < langHints.length; ++t) {
				String lcl = (String) NintaiiMIDlet.locales.elementAt(t);
				if (lcl.equals("en-GB"))
					langHints[t] = GameState.texts[5];
				else if (lcl.equals("fr-FR"))
					langHints[t] = GameState.texts[9];
				else if (lcl.equals("it-IT"))
					langHints[t] = GameState.texts[6];
				else if (lcl.equals("de-DE"))
					langHints[t] = GameState.texts[8];
				else if (lcl.equals("es-ES"))
					langHints[t] = GameState.texts[7];
			}
		}

		// With a preset language the menu is skipped: the first locale in the list sets the
		// language and the intro opens on the first splash, leaving itemCount at 0.
		if (NintaiiMIDlet.presetLanguage != null) {
			GameState.language = localeIndex(0);
			GameCanvas2.loadStrings(GameState.language);
			phase = 1;
			return;
		}

		phase = 0;
		itemCount = (short) langLabels.length;
	}

    /**
     * Dropping both references on hide makes the splash branches of loadImages fetch their image
     * again, since they load only when splashImage is null.
     */
    public final void onVisibilityChanged(boolean b) {
        if (!b) {
            if (splashImage != null) {
                splashImage = null;
            }
            if (tileImage != null) {
                tileImage = null;
            }
        }
    }
    /**
     * Phases 0 and 4 load the tiled background, whose resource depends on blueBackground; phases 1
     * to 3 load a splash image only if none is held. When invisible is true or the phase is
     * unknown, it returns before ImageLoader.release().
     */
    public final void loadImages(boolean invisible) {
		GameState.clock.reset();
        if(!invisible) {
			if (phase == 0) {
				int image;
				if (PuzzleCanvas.blueBackground) {
					image = 4096;
				} else {
					image = 5125;
				}
				tileImage = ImageLoader.load(image);
				tileW = tileImage.getWidth();
				tileH = tileImage.getHeight();
			} else if (phase == 4) {
				int image;
				if (PuzzleCanvas.blueBackground) {
					image = 4096;
				} else {
					image = 5125;
				}
				tileImage = ImageLoader.load(image);
				tileW = tileImage.getWidth();
				tileH = tileImage.getHeight();
			} else if (phase == 1) {
				if (splashImage == null)
					splashImage = ImageLoader.load(2052);
			} else if (phase == 2) {
				if (splashImage == null)
					splashImage = ImageLoader.load(10240);
			} else if (phase == 3) {
				if (splashImage == null)
					splashImage = ImageLoader.load(9216);
			} else return;
		} else return;
		ImageLoader.release();
	}

	public final void paint(Graphics g) {
		int y;
		switch (phase) {
			case 0:
				y = 0;
				// Tiles fill the screen one column at a time; y is reset after each column because
				// the inner loop advances it to the bottom.
				for (int t = 0; t < GameState.screenWidth; t += tileW) {
					for (; y < GameState.screenHeight; y += tileH)
						g.drawImage(tileImage, t, y, 0x14);
					y = 0;
				}

				// Spacing example: lineHeight 15 rounds up to 16 and halves to 8 on screens taller
				// than 220, so each row takes 23 pixels. Five rows take 115, and a 320-pixel
				// screen puts menuTop at 160 - 57 = 103.
				int lineSpace = GameState.lineHeight;
				if (lineSpace % 2 != 0)
					lineSpace++;

				if (GameState.screenHeight > 220) {
					lineSpace >>= 1;
				} else {
					lineSpace >>= 2;
				}
				int oldLineSpace = lineSpace;
				lineSpace += GameState.lineHeight;
				lineSpace *= itemCount;
				menuTop = (GameState.screenHeight >> 1) - (lineSpace >> 1);

				// Only the selected row uses selectedGlyphs; textGlyphs is restored after the loop
				// so the hint is drawn in normal glyphs.
				for (byte t = 0; t < itemCount; t++) {
					if (t == selected)
						canvas.font.setGlyphs(GameCanvas2.selectedGlyphs);
					else
						canvas.font.setGlyphs(GameCanvas2.textGlyphs);

					canvas.font.drawString(g, langLabels[t], GameState.screenWidth >> 1, menuTop, 0x11);

					menuTop += GameState.lineHeight + oldLineSpace;
				}

				canvas.font.setGlyphs(GameCanvas2.textGlyphs);
				// The hint for the selected language is anchored BOTTOM|LEFT at x 2 on the bottom
				// edge.
				canvas.font.drawString(g, langHints[selected], 0x2, GameState.screenHeight, 0x24);

				break;
			case 1:
				GameState.clock.tick();
				// Frame times above one second are skipped
				if (GameState.clock.delta <= 1000)
					elapsed += GameState.clock.delta;

				// Once 3000 ms of ticks have accumulated, the frame that switches phases draws
				// nothing; the next splash appears on the following paint.
				if (elapsed >= splashDelay) {
					elapsed = 0;
					phase = 2;
					onVisibilityChanged(false);
					loadImages(false);
				} else {
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
					g.drawImage(splashImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 0x3);
				}
				break;
			case 2:
				GameState.clock.tick();
				if (GameState.clock.delta <= 1000)
					elapsed += GameState.clock.delta;

				if (elapsed >= splashDelay) {
					elapsed = 0;
					phase = 4;
					onVisibilityChanged(false);
					loadImages(false);
				} else {
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
					g.drawImage(splashImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 0x3);
				}
				break;
			case 4:
				y = 0;
				for (int t = 0; t < GameState.screenWidth; t += tileW) {
					for (; y < GameState.screenHeight; y += tileH)
						g.drawImage(tileImage, t, y, 0x14);
					y = 0;
				}

				canvas.font.setGlyphs(GameCanvas2.textGlyphs);
				canvas.font.drawString(g, GameCanvas2.strings.getString(0), GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - GameState.lineHeight, 0x11);

				gameState.drawSoftKeys(1, 2, g);
				break;
			case 3:
				// Phase 3 fills the top and bottom halves with different colours and centres the
				// splash. The caption's baseline depends on screen height: the bottom edge up to
				// 140, four pixels up to 208, and one line up on taller screens.
				g.setColor(0xEF<<16 | 0xEF<<8 | 0xF7);
				g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight >> 1);
				g.setColor(0x9C<<16 | 0xB5<<8 | 0xD6);
				g.fillRect(0, GameState.screenHeight >> 1, GameState.screenWidth, GameState.screenHeight >> 1);
				g.drawImage(splashImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 0x3);
				canvas.font.setGlyphs(GameCanvas2.textGlyphs);
				if (GameState.screenHeight <= 140) {
					canvas.font.drawString(g, GameCanvas2.strings.getString(37), GameState.screenWidth >> 1, GameState.screenHeight, 33);
				} else if (GameState.screenHeight <= 208) {
					canvas.font.drawString(g, GameCanvas2.strings.getString(37), GameState.screenWidth >> 1, GameState.screenHeight - 4, 33);
				} else {
					canvas.font.drawString(g, GameCanvas2.strings.getString(37), GameState.screenWidth >> 1, GameState.screenHeight - GameState.lineHeight, 33);
				}
				break;
			default:
				break;
		}
	}

	protected final void handleKey(int keyCode) {

		switch (phase) {
			case 0: // Language menu
				switch (keyCode) {
					case 1:
					case 18:
						// Moving up from row 0 makes the byte -1, which wraps to the last row;
						// moving down past the last row wraps to 0.
						selected--;
						if (selected < 0) {
							selected = (byte) (itemCount - 1);
						}
						break;

					case 6:
					case 24:
						selected++;
						if (selected > itemCount - 1) {
							selected = 0;
						}
						break;

					// The row and the mapped language number are stored, and the strings are
					// loaded before phase 4 draws them with getString.
					case 8:
					case 21:
					case 27:
						// Select language
						GameState.languageItem = selected;
						GameState.language = localeIndex(selected);
						GameCanvas2.loadStrings(GameState.language);
						phase = 1;
						loadImages(false);
						break;
					default:
						break;
				}
				break;
			case 3:
				switch (keyCode) {
					case 21:
						switchScreen(1);
						break;
					default:
						break;
				}
				break;
			case 4:
				switch (keyCode) {
					case 27:
						// Both answers save settings and move to phase 3 with different musicItem
						// values; only the "on" answer plays effect 0, after soundEnabled has been
						// set to true.
						GameState.musicItem = 13;
						GameCanvas2.soundEnabled = true;
						GameCanvas2.saveSettings();
						elapsed = 0;
						phase = 3;
						onVisibilityChanged(false);
						loadImages(false);

						canvas.playEffect((byte) 0);
						break;
					case 29:
						GameCanvas2.soundEnabled = false;
						GameState.musicItem = 14;
						GameCanvas2.saveSettings();
						elapsed = 0;
						phase = 3;
						onVisibilityChanged(false);
						loadImages(false);
						break;
					default:
						break;
				}
		}
	}

	/**
	 * Maps the locale at that index to a language number; locales not listed give -1.
	 */
	public static int localeIndex(int index) {
		// Language numbers do not follow the list order: en-GB 0, it-IT 1, es-ES 2, de-DE 3, fr-FR
		// 4, and a null entry also gives -1.
		int language = -1;
		String lang = (String) NintaiiMIDlet.locales.elementAt(index);
		if (lang != null) {
			if (lang.equals("en-GB")) {
				language = 0;
			} else if (lang.equals("fr-FR")) {
				language = 4;
			} else if (lang.equals("it-IT")) {
				language = 1;
			} else if (lang.equals("de-DE")) {
				language = 3;
			} else if (lang.equals("es-ES")) {
				language = 2;
			}
		}
		return language;
	}
}
