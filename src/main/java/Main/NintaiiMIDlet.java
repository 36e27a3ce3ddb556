package Main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas2;

/**
 * The MIDlet the host starts. Application properties (JAD or manifest attributes):
 * Game-Locale presets the language (en-GB, it-IT, es-ES, de-DE or fr-FR) and skips the language
 * menu; Game-Url adds a main menu entry that opens that web page.
 */
public class NintaiiMIDlet extends MIDlet {

	/** The web page of the link entry, or null. */
	public static String url;

	/** True when url is set. */
	public static boolean hasUrl;

	/** Names of the locales the language menu offers. */
	public static Vector locales;

	/** The preset locale, or null. */
	public static String presetLanguage;

	private static NintaiiMIDlet instance;
	private GameCanvas2 canvas;

	public NintaiiMIDlet() {
		instance = this;
		// getAppProperty gives null when the attribute is absent.
		url = getAppProperty("Game-Url");
		hasUrl = url != null;
		presetLanguage = getAppProperty("Game-Locale");
		locales = new Vector();
		// With a preset locale, the list holds only that locale.
		if (presetLanguage != null) {
			locales.addElement(presetLanguage);
		} else {
			locales.addElement("en-GB");
			locales.addElement("it-IT");
			locales.addElement("es-ES");
			locales.addElement("de-DE");
			locales.addElement("fr-FR");
		}
	}

	/** The running MIDlet. */
	public static NintaiiMIDlet getInstance() {
		return instance;
	}

	protected void startApp() {
		// Only the first startApp builds the canvas; every later call is a resume.
		if (canvas == null) {
			canvas = new GameCanvas2(this);
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			// The host resumes a paused MIDlet through startApp. The canvas is still current:
			// setting it again makes MicroEmulator hide it after showing it.
			canvas.postEvent(2);
		}
	}

	/** The host's pause reaches the game as the canvas's pause event. */
	protected void pauseApp() {
		if (canvas != null) {
			// canvas is null when the host pauses before the first startApp.
			canvas.postEvent(1);
		}
	}

	/** Ends the game through the canvas's exit path, which notifies the host once. */
	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			// canvas is null when the host destroys the MIDlet before the first startApp.
			canvas.postEvent(3);
		}
	}
}
