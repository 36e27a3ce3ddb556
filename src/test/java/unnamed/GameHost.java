package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in headless MicroEmulator, in this JVM and on its class loader, so that tests see
 * the game's own classes, and plays keys on its canvas the way the host delivers them.
 */
final class GameHost {

	/** Platform key codes of the game keys (GameCanvasLoop.keyMap). */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
			POUND = 35, STAR = 42;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet on a screen of that size, with the given application properties. */
	static void start(int width, int height, String... properties) throws IOException {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		for (String property : properties) {
			// Each property is one JAD line, "Name: value".
			out.write(property + "\n");
		}
		out.close();
		// The system class loader gives the game the test's classes, so the tests can read its
		// static fields.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", String.valueOf(width),
				String.valueOf(height), "--propertiesjad", jad.getPath(), "Main.NintaiiMIDlet" });
		// start returns only once the canvas exists.
		waitFor("the canvas", () -> GameCanvas2.instance != null);
	}

	/** Starts the game and plays it to the main menu: English, the splashes, sound on or off. */
	static void startToMainMenu(boolean sound, String... properties) throws IOException {
		start(240, 320, properties);
		waitFor("the language menu", () -> screenIndex() == 0 && LanguageScreen.phase == 0);
		press(FIRE);
		waitFor("the sound question", () -> LanguageScreen.phase == 4);
		// Soft left answers yes to sound, soft right answers no.
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		press('5');
		waitFor("the main menu", () -> screenIndex() == 1 && MenuScreen.currentState == 0);
	}

	/** Presses and releases a key, giving the game loop time to see each. */
	static void press(int keyCode) {
		GameCanvas2.instance.keyPressed(keyCode);
		// 120 ms is longer than the default 70 ms paint delay, so the loop sees the press before
		// the release.
		pause(120);
		GameCanvas2.instance.keyReleased(keyCode);
		pause(120);
	}

	/** Pauses the game, or resumes it, the way the host does when its window is minimised and restored. */
	static void hostPauses(boolean pause) throws Exception {
		if (pause) {
			// This goes through MIDletBridge, as the host does, so NintaiiMIDlet's resume path
			// runs.
			MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
		} else {
			MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, Condition condition) {
		// Polls every 20 ms for up to 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.holds()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				pause(20);
			}
		} catch (AssertionError e) {
			// Assertions pass through unchanged; other exceptions are wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static int screenIndex() {
		FrameSequencer scene = get(GameCanvas2.instance, "scene");
		// The scene is null before the canvas has set it, which gives -1.
		return scene == null ? -1 : scene.getCurrentIndex();
	}

	/** What the canvas shows, as ARGB pixels. */
	static int[] screen() {
		// The image is fixed at 240 x 320, the size startToMainMenu starts on.
		Image image = Image.createImage(240, 320);
		GameCanvas2.instance.paint(image.getGraphics());
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	/** A private field of the game's, read the way the test sees no other way to. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			// Passing a Class reads a static field.
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return (T) field.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException e) {
					// This walks up the superclasses and gives up past Object.
					type = type.getSuperclass();
					if (type == null) {
						throw e;
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
