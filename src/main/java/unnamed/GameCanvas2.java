/*
 * Drives a 240-pixel-wide canvas through a staged loading phase, then forwards input and painting
 * to a three-actor FrameSequencer. render does one load step per frame, counted in
 * GameState.loadStep. In order, the steps build the shared GameState, the scene, the glyph sets,
 * the fonts, the texts, the timer, the actors and the sound, and loading ends once the step
 * reaches 25. update handles orientation changes and, once sceneStarted is set at step 11, maps
 * pressed and released keys to scene.pressKey and releaseKey while not paused. Static fields such
 * as instance, strings and the glyph arrays are shared with other screens, and loadStrings and
 * saveSettings use them without an instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2
extends GameCanvasLoop {

	private ScreenListener sound;
	private FrameSequencer scene;
	private GameState gameState;
	/**
	 * Set at load step 11; guards update and render so scene and gameState are used only after
	 * they exist.
	 */
	private boolean sceneStarted;
	private int loadProgress;
	/**
	 * True from construction until load step 25; while true, render runs load steps instead of
	 * painting the scene.
	 */
	private boolean loading;
	private boolean wrongOrientation;
	public static Sprite[] textGlyphs;
	public static Sprite[] selectedGlyphs;
	public static Sprite[] levelGlyphs;
	public CharFont font;
	public static GameCanvas2 instance;
	public static StringTable strings;
	public static TextLayout messageText;
	public LevelLoader levelLoader;
	private FrameTimer timer;

	public static boolean vibrationOn;
	public static boolean soundEnabled;

	public GameCanvas2(MIDlet midlet) {
		super(midlet);
		instance = this;
		this.loading = true;
		// Reset so each new canvas starts loading from step 0.
		GameState.loadStep = 0;
	}

	public final void handleAppState(int appState) {
		// Appstate 1 stops the sound and pauses the scene; appstate 2 redraws and resumes the
		// scene; appstate 5 re-enables sound.
		if (appState != 0) {
			if (appState == 1) {
				if (this.sound != null) {
					this.sound.stopAll();
					this.sound.setEnabled(false);
				}
				// gameState and scene exist only after loading, so the loading check must come
				// before the paused check.
				if (!this.loading && !this.gameState.paused) {
					this.scene.pause();
				}
			}
			else if (appState == 2) {
				this.requestRedraw();
				if (!this.loading && !this.gameState.paused) {
					this.scene.resume();
				}
			}
			else if (appState == 5) {
				if (this.sound != null) {
					this.sound.setEnabled(true);
				}
				// The scene exists only after loading, as in appstates 1 and 2.
				if (soundEnabled && !this.loading) {
					if (this.scene.getCurrentIndex() == 0 && LanguageScreen.phase == 3) {
						this.playEffect((byte) 0);
					}
					if (this.scene.getCurrentIndex() == 1 && MenuScreen.currentState == 0) {
						this.playEffect((byte) 0);
					}
				}
			}
		}
		// The superclass handler runs for every appstate, including 0 and values not matched
		// above, after the local handling.
		super.handleAppState(appState);
	}

	public final void update() {
		// A width other than 240 counts as wrong orientation; the flag makes event 1 post only on
		// the change into that state and event 2 only on the change back, not every frame.
		if (240 != this.getWidth()) {
			if (!this.wrongOrientation) {
				this.postEvent(1);
			}
			this.wrongOrientation = true;
		} else {
			if (this.wrongOrientation) {
				this.postEvent(2);
			}
			this.wrongOrientation = false;
		}
		// Nothing runs until load step 11 has set sceneStarted, so scene and gameState are never
		// touched while null here.
		if (this.sceneStarted) {
			if (!this.gameState.paused) {
				// Key states are swapped before any query, so wasKeyPressed and wasKeyReleased
				// below read this frame's input.
				this.swapKeyStates();
				// Presses are passed on only after loading ends, but the release checks below still
				// run, so a key never stays down across the end of loading.
				if (!loading) {
					if (this.wasKeyPressed((byte) 27)) {
						this.scene.pressKey(27);
					}
					if (this.wasKeyPressed((byte) 29)) {
						this.scene.pressKey(29);
					}
					if (this.wasKeyPressed((byte) 1)) {
						this.scene.pressKey(1);
					}
					if (this.wasKeyPressed((byte) 6)) {
						this.scene.pressKey(6);
					}
					if (this.wasKeyPressed((byte) 2)) {
						this.scene.pressKey(2);
					}
					if (this.wasKeyPressed((byte) 5)) {
						this.scene.pressKey(5);
					}
					if (this.wasKeyPressed((byte) 16)) {
						this.scene.pressKey(16);
					}
					if (this.wasKeyPressed((byte) 17)) {
						this.scene.pressKey(17);
					}
					if (this.wasKeyPressed((byte) 18)) {
						this.scene.pressKey(18);
					}
					if (this.wasKeyPressed((byte) 19)) {
						this.scene.pressKey(19);
					}
					if (this.wasKeyPressed((byte) 20)) {
						this.scene.pressKey(20);
					}
					// Keys 21 and 8 share game key 21; the matching release check below also accepts
					// either key.
					if (this.wasKeyPressed((byte) 21) || this.wasKeyPressed((byte) 8)) {
						this.scene.pressKey(21);
					}
					if (this.wasKeyPressed((byte) 22)) {
						this.scene.pressKey(22);
					}
					if (this.wasKeyPressed((byte) 23)) {
						this.scene.pressKey(23);
					}
					if (this.wasKeyPressed((byte) 24)) {
						this.scene.pressKey(24);
					}
					if (this.wasKeyPressed((byte) 25)) {
						this.scene.pressKey(25);
					}
					if (this.wasKeyPressed((byte) 3)) {
						this.scene.pressKey(3);
					}
					if (this.wasKeyPressed((byte) 10)) {
						this.scene.pressKey(10);
					}
					if (this.wasKeyPressed((byte) 4)) {
						this.scene.pressKey(4);
					}
					// Key 26 is passed on and posts event 3, and it has no release check below.
					if (this.wasKeyPressed((byte) 26)) {
						this.scene.pressKey(26);
						this.postEvent(3);
					}
				}
				if (this.wasKeyReleased((byte) 27)) {
					this.scene.releaseKey(27);
				}
				if (this.wasKeyReleased((byte) 29)) {
					this.scene.releaseKey(29);
				}
				if (this.wasKeyReleased((byte) 1)) {
					this.scene.releaseKey(1);
				}
				if (this.wasKeyReleased((byte) 6)) {
					this.scene.releaseKey(6);
				}
				if (this.wasKeyReleased((byte) 2)) {
					this.scene.releaseKey(2);
				}
				if (this.wasKeyReleased((byte) 5)) {
					this.scene.releaseKey(5);
				}
				if (this.wasKeyReleased((byte) 16)) {
					this.scene.releaseKey(16);
				}
				if (this.wasKeyReleased((byte) 17)) {
					this.scene.releaseKey(17);
				}
				if (this.wasKeyReleased((byte) 18)) {
					this.scene.releaseKey(18);
				}
				if (this.wasKeyReleased((byte) 19)) {
					this.scene.releaseKey(19);
				}
				if (this.wasKeyReleased((byte) 20)) {
					this.scene.releaseKey(20);
				}
				if (this.wasKeyReleased((byte) 21) || this.wasKeyReleased((byte) 8)) {
					this.scene.releaseKey(21);
				}
				if (this.wasKeyReleased((byte) 22)) {
					this.scene.releaseKey(22);
				}
				if (this.wasKeyReleased((byte) 23)) {
					this.scene.releaseKey(23);
				}
				if (this.wasKeyReleased((byte) 24)) {
					this.scene.releaseKey(24);
				}
				if (this.wasKeyReleased((byte) 25)) {
					this.scene.releaseKey(25);
				}
			} else {
				// While paused, keys are latched and none is passed on.
				this.latchKeys();
			}
		}
	}

	public final void render(Graphics graphics) {
		if (!wrongOrientation && 240 == getWidth()) {
			if (loading) {
				// Loading runs one step per frame, driven by GameState.loadStep
				GameState.screenWidth = getScreenWidth();
				GameState.screenHeight = getScreenHeight();
				// Steps 0 to 3 and 12 to 24 do no work and only advance the progress bar.
				if (GameState.loadStep == 4) {
					this.gameState = new GameState();
					this.scene = new FrameSequencer();
					// Actor's static sequencer and state are bound only the first time the actors
					// array is created.
					if (this.scene.actors == null) {
						Actor.sequencer = this.scene;
						Actor.gameState = this.gameState;
						this.scene.actors = new Actor[3];
					}
				}
				if (GameState.loadStep == 5) {
					textGlyphs = ImageLoader.loadSprites(2049);
					selectedGlyphs = ImageLoader.loadSprites(2048);
					levelGlyphs = ImageLoader.loadSprites(2050);
				}
				if (GameState.loadStep == 6) {
					this.font = new CharFont();
					this.font.setGlyphs(levelGlyphs);
					// One CharFont is measured with each glyph set in turn, so each height is read
					// right after its setGlyphs call; the text glyphs are left active.
					GameState.levelFontHeight = (byte) this.font.getHeight();
					this.font.setGlyphs(textGlyphs);
					GameState.textFontHeight = (byte) this.font.getHeight();
				}
				if (GameState.loadStep == 7) {
					messageText = new TextLayout();
					int lineCount = 0;
					byte[] bytes = ImageLoader.loadBytes(2056);
					ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
					int read;
					// count the lines before the '#' terminator
					while ((char) (read = stream.read()) != '#') {
						if ((char) read == '\n') {
							++lineCount;
						}
					}
					// One string slot per counted line; for example, three newlines before '#'
					// give an array of three.
					GameState.setNames(GameState.texts = new String[lineCount]);
					GameState.lineHeight = 13;
					GameState.itemHeight = 17;
					GameState.margin = 19;
					GameState.arrowIcon = ImageLoader.load(2051);
					// Banners load only while still null, so a later pass reuses them; cellWidth
					// and cellHeight come from the solved banner's size.
					if (GameState.solvedBanner == null) {
						GameState.solvedBanner = ImageLoader.load(8200);
						GameState.cellWidth = GameState.solvedBanner.getWidth();
						GameState.cellHeight = GameState.solvedBanner.getHeight();
					}
					if (GameState.unsolvedBanner == null) {
						GameState.unsolvedBanner = ImageLoader.load(8202);
					}
					ImageLoader.release();
					GameState.clock = new Renderer();
					this.levelLoader = new LevelLoader(this);
				}
				if (GameState.loadStep == 8) {
					this.timer = new FrameTimer();
					// The timer repeats with a 70 ms delay and is handed to actor 0 in step 9, so
					// it must be built first.
					this.timer.loops = true;
					this.timer.onEnter = true;
					this.timer.delayMs = 70L;
				}
				if (GameState.loadStep == 9) {
					// Slots 0 to 2 fill the actor array of three made in step 4; only the language
					// screen gets the timer.
					this.scene.setActor(0, new LanguageScreen(), this.timer);
					this.scene.setActor(1, new MenuScreen(), null);
					this.scene.setActor(2, new PuzzleCanvas(), null);
				}
				if (GameState.loadStep == 10) {
					this.initSound();
				}
				if (GameState.loadStep == 11) {
					// Sets the pending index to actor 0 and turns on repaint; from here update
					// starts handling input, though loading stays true until step 25.
					this.scene.pendingIndex = 0;
					this.scene.repaintEnabled = true;
					this.sceneStarted = true;
				}
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
				if (GameState.loadStep < 100) {
					GameState.loadStep++;
				}
				// Progress is the step as a share of 25: step 5 gives 20, step 25 gives 100, and
				// the clamp keeps it at most 100.
				loadProgress = GameState.loadStep * 100 / 25;
				if (loadProgress >= 100) {
					loadProgress = 100;
				}
				graphics.setColor(0xffffff);
				// For a width of 240, barWidth is 240 / 100 * 100 + 4 = 204, and barX is (240 -
				// 204) >> 1 = 18, since the shift binds after the subtraction.
				int barWidth = GameState.screenWidth / 100 * 100 + 4;
				int barY = GameState.screenHeight - 30 - 10;
				int barX = GameState.screenWidth - barWidth >> 1;
				graphics.setColor(0x414141);
				GameCanvasLoop.fillRoundRect(graphics, barX, barY, barWidth, 15, 15, 15);
				graphics.setColor(0x1d1d1d);
				GameCanvasLoop.fillRoundRect(graphics, barX + 1, barY + 1, barWidth - 2, 13, 13, 13);
				graphics.setColor(0x5695ea);
				// The fill is loadProgress times barWidth / 100, so with barWidth 204 it grows 2
				// pixels per percent, up to 200 inside the 202-pixel inner track.
				GameCanvasLoop.fillRoundRect(graphics, barX + 2, barY + 2, loadProgress * (barWidth / 100), 11, 11, 11);
				// Loading ends in the frame that draws step 25; the scene is painted from the next
				// frame on.
				if (GameState.loadStep >= 25) {
					this.loading = false;
					return;
				}
			}
			else if (sceneStarted && !this.loading) {
				this.scene.paint(graphics);
			}
		} else {
			// Set here as well as in update, but only update clears it once the width is 240
			// again, so the prompt stays until then.
			wrongOrientation = true;
			int width = getWidth();
			int height = getHeight();
			int centerX = width >> 1;
			int centerY = height >> 1;
			graphics.setColor(0);
			GameCanvasLoop.fillRect(graphics, 0, width, height);
			graphics.setColor(255, 255, 255);
			String line1;
			String line2;
			// strings stays null until loadStrings runs, so the English text is the fallback;
			// entries 50 and 51 replace it afterwards.
			if (strings != null) {
				line1 = strings.getString(50);
				line2 = strings.getString(51);
			}
			else {
				line1 = "Please rotate the screen";
				line2 = "to view this application.";
			}
			this.initFont();
			graphics.drawString(line1, centerX, centerY - this.getFontHeight(),
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(line2, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Languages 0 to 4 each pick one string table; any other value leaves strings as it was, which
	 * may still be null.
	 */
	public static void loadStrings(int language) {
		switch (language) {
		default:
			break;
		case 0:
			strings = ImageLoader.loadStringTable(2057);
			break;
		case 1:
			strings = ImageLoader.loadStringTable(2060);
			break;
		case 2:
			strings = ImageLoader.loadStringTable(2061);
			break;
		case 3:
			strings = ImageLoader.loadStringTable(2059);
			break;
		case 4:
			strings = ImageLoader.loadStringTable(2058);
			break;
		}
	}

	/**
	 * Each of slots 0, 1 and 2 loads only when not already present, so this can run again, as
	 * playEffect does, without reloading.
	 */
	private void initSound() {
		if (this.sound == null) {
			this.sound = new KeySoundController(this);
		}
		if (!this.sound.hasSound(0)) {
			this.sound.loadSound(0, 3072, -1);
		}
		if (!this.sound.hasSound(2)) {
			this.sound.loadSound(2, 3073, 1);
		}
		if (!this.sound.hasSound(1)) {
			this.sound.loadSound(1, 3074, 1);
		}
		ImageLoader.release();
	}

	/**
	 * Does nothing unless soundEnabled; it creates the controller on first use if load step 10 has
	 * not run yet.
	 */
	public final void playEffect(byte slot) {
		if (soundEnabled) {
			if (this.sound == null) {
				this.initSound();
			}
			// A new effect is not played while slot 0 is playing.
			if (!this.sound.isPlaying(0)) {
				// Enabling here undoes setEnabled(false) from appstate 1 or stopSound before the
				// effect plays.
				this.sound.setEnabled(true);
				this.sound.play(slot);
				this.sound.reset();
			}
		}
	}

	/**
	 * sound must be non-null here; no null check is made.
	 */
	public final void stopSound() {
		this.sound.stopAll();
		this.sound.setEnabled(false);
	}

	/**
	 * Writes three flags in a fixed order into a fresh 3-byte buffer and stores it as record 1;
	 * any reader must take them back in the same order.
	 */
	public static void saveSettings() {
		GameCanvasLoop.writePos = 0;
		GameCanvasLoop.outputData = new byte[3];
		GameCanvasLoop.writeBoolean(PuzzleCanvas.blueBackground);
		GameCanvasLoop.writeBoolean(soundEnabled);
		GameCanvasLoop.writeBoolean(vibrationOn);
		GameCanvasLoop.writeRecordStore(1, GameCanvasLoop.outputData);
	}
}
