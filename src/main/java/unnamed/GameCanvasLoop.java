package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that runs the main loop on its own thread.
 *
 * @see javax.microedition.lcdui.game.GameCanvas
 */
public abstract class GameCanvasLoop extends GameCanvas implements Runnable {

/** Lifecycle: 0=created, 3=running, 4=exited */
private static volatile byte state;

/** Pending hide (1) or show (2) event, or -1 if there is none. */
private volatile int pendingEvent = -1;

/** Time at which the pending event was posted. */
private volatile long eventTime;

/** Last pause (1) or resume (2) state passed to handleAppState(). */
private int lastPhase = 2;

/** True once showNotify() has been called at least once. */
private static volatile boolean started;

private static Thread loopThread;

KeySoundController soundController;
public static int readPos, writePos;
private long lastFrameTime;
private MIDlet midlet;
boolean needsRepaint;
public static byte[] inputData, outputData;
private boolean defaultsApplied;
private Object lock = new Object();
private CharFont fontHolder;
private boolean vibrationEnabled;

/** Bounds of the frame time in milliseconds. */
private int minFrameMs = 10, maxFrameMs = 100;
private int initialMinFrameMs = minFrameMs, initialMaxFrameMs = maxFrameMs;

private int screenWidth, screenHeight;
private int offsetX, offsetY;
private boolean initialized;
private volatile boolean wasLayoutDirty, layoutDirty;

/** Key states collected from key events. */
private byte[] prevKeyStates = new byte[64];

/** Key states seen by the game in the current frame. */
private byte[] keyStates = new byte[64];

private boolean redrawRequested;

/** Accumulated timing error in milliseconds for rate compensation. */
private int frameDebt;

/**
 * Maps game key indices to platform key codes.
 * Index 0 is unused.
 */
private static final int[] keyMap;
static {
	 int[] m;
	 m = new int[64];
	 m[ 1]   =   -1;   m[ 2]   =   -3;
	 m[ 3]   =   KEY_POUND;
	 m[ 5]   =   -4;   m[ 6]   =   -2;
	 m[ 8]   =   -5;
	 m[ 9]   =  -10;   m[10]   =   KEY_STAR;
	 for (int i = 0; i < 10; i += 1) {
	 m[16+i] =   KEY_NUM0+i;
	 }
	 m[27]   =   -6;
	 m[15]   =   -8;
	 m[29]   =   -7;
	 keyMap = m;
}

/**
 * The loop thread starts before the frame bounds and screen size are set, but run() waits until
 * showNotify() sets started, so these fields are normally assigned first.
 */
public GameCanvasLoop(MIDlet midlet) {
	super(false);
	setFullScreenMode(true);
	this.midlet = midlet;
	state = 0;
	started = false;
	(loopThread = new Thread(this)).start();
    // Clamps the bounds so that 0 <= minFrameMs <= maxFrameMs and maxFrameMs >= 1, even if the
    // initial values are swapped or negative.
    minFrameMs = Math.min(initialMinFrameMs,this.initialMaxFrameMs);
    minFrameMs = Math.max(minFrameMs,0);
    maxFrameMs = Math.max(initialMinFrameMs,initialMaxFrameMs);
    maxFrameMs = Math.max(maxFrameMs, 1);
	initScreenSize();
	initialized = false;
}

/**
 * isVibrationEnabled() applies the defaults first, so the first call compares against the default
 * of true rather than the field's initial false.
 */
public final void setVibrationEnabled(boolean enabled){
	if (isVibrationEnabled()!=enabled){
		vibrationEnabled=enabled;
		applyDefaults();
	}
}

private boolean isVibrationEnabled(){
	applyDefaults();
	return vibrationEnabled;
}

// Sets the default settings once.
final synchronized void applyDefaults(){
	if (defaultsApplied) {
		return;
	}
	vibrationEnabled = true;
	needsRepaint = true;
	defaultsApplied = true;
}

/**
 * Any error from the platform vibrate call is swallowed, so a device without vibration does
 * nothing.
 */
public final void vibrate(int duration) {
	if (isVibrationEnabled()) {
		try {
			Display.getDisplay(midlet).vibrate(duration);
		} catch (Throwable e) { }
	}
}

/** Called once per frame before rendering. */
public abstract void update();

/** Draws one frame. */
public abstract void render(Graphics g);

public static Image createImage(int[] rgb, int width, int height) {
    return Image.createRGBImage(rgb, width, height, true);
}

public static void readPixels(Image img, int [] rgb, int scanlength, int x, int y, int width, int height) {
    img.getRGB(rgb, 0, scanlength, x, y, width, height);
}

public static void drawPixels (Graphics g, int[]rgb,int scanlength,int x, int y, int width, int height) {
	g.drawRGB(rgb,0,scanlength,x,y,width,height, true);
}

public static void fillRoundRect(Graphics g, int x, int y, int width, int height,
		int arcWidth, int arcHeight) {
	g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
}

/** Fills a rectangle starting at the left edge. */
public static void fillRect(Graphics g, int y, int width, int height) {
	g.fillRect(0, y, width, height);
}

/**
 * Zero or negative durations return without sleeping; an interrupt just ends the sleep early.
 */
private static void sleepMs(int millis){
	if (millis>0){
		if (millis >=50) { Thread.yield(); }
		try { Thread.sleep(millis);
		} catch (InterruptedException  e) { }
	}
}

public static void writeBoolean(boolean value) {
	writeByte((byte) (value ? 1 : 0));
}

/**
 * No bounds check: the caller must size outputData and keep writePos inside it, or an
 * ArrayIndexOutOfBoundsException is thrown.
 */
public static void writeByte(byte value) {
	outputData[writePos] = value;
	writePos++;
}

public static boolean readBoolean() {
	return readByte() != 0;
}

/**
 * Reads advance readPos; inputData and readPos must be set up by the caller before reading.
 */
public static byte readByte() {
	return inputData[readPos++];
}

/** Appends the decimal form of the value to the buffer. */
public static void appendInt(StringBuffer buffer, int value) {
	// Digits are inserted at a fixed position, each new one in front of the last, so they come out
	// most significant first after any existing buffer text.
	int pos = buffer.length();
	int padding = 0;
	int rest = value;
	if (rest < 0) {
		rest = -rest;
		buffer.insert(pos, '-');
		pos++;
	}
	// Values of 65536 and above, and Integer.MIN_VALUE (which stays negative after negation), fall
	// back to StringBuffer.insert of the value's magnitude as a long.
	if (rest >= 65536 || rest < 0) {
		buffer.insert(pos, Math.abs((long) value));
		return;
	}
	int quotient;
	do {
		// rest / 10, exact for values below 65536
		quotient = rest * 52429 >>> 19;
		// Subtracts quotient * 10 built from shifts (q*8 + q*2) and adds 48 to get the ASCII
		// digit; for rest = 1234, quotient = 123 and the digit is '4'.
		buffer.insert(pos, (char) (rest - ((quotient << 3) + (quotient << 1)) + 48));
		// padding only goes down from zero, so the zero-fill loop below never runs.
		padding--;
		rest = quotient;
	} while (quotient != 0);
	while (padding > 0) {
		padding--;
		buffer.insert(pos, '0');
	}
}

private CharFont getFontHolder(){
	if (fontHolder==null){
		fontHolder = new CharFont();
	}
    return fontHolder;
}

public final int getFontHeight() {
	return getFontHolder().getHeight();
}


public final void initFont(){
    CharFont fontHolder = getFontHolder();
	fontHolder.glyphs = null;
	byte fontSize = 2;
	// Only rebuilds the font when lineGap changes, so repeated calls after the first only clear
	// glyphs.
	if (fontSize!=fontHolder.lineGap){
		fontHolder.lineGap = fontSize;
		if (CharFont.fontSettings == null) {
			byte[] settings = new byte[6];
			settings[0] = 1<<3;
			settings[2] = 2<<3;
			settings[3] = 9;
			settings[4] = 1;
			settings[5] = 17;
			CharFont.fontSettings = settings;
		}
		/* The font byte packs the Font.getFont() arguments:
		 *
		 * Bits 0 through 2: Style
		 * Bits 3 through 4: Size
		 * Bits 5 through 6: Face
		 */

		byte fontByte = CharFont.fontSettings[2];
		// Unpacks the byte per the layout above; the three masks give face, style and size, in
		// that order, as Font.getFont expects.
		fontHolder.font = Font.getFont(fontByte&0x60, fontByte&0x07, fontByte&0x18);
		if (fontHolder.font == null){
			// Try the other faces
			int neededFace = fontByte&0x60;
			// Tries faces 0, 32 and 64, skipping the face that already failed, and keeps the first
			// font the platform returns.
			for (int face=Font.FACE_SYSTEM; face<=Font.FACE_PROPORTIONAL; face+=32) {
				if (face==neededFace){ continue; }
				fontHolder.font = Font.getFont(face, fontByte&0x07, fontByte&0x18);
				if (fontHolder.font != null) { return; }
			}
			return;
		}
	}
}

/** Returns the saved data from the record store with the given name,
 * or null if it could not be read. */
public static byte[] readRecordStore(int recordStoreName) {
	RecordStore rs = null;
	byte[] result;
	try {
		// The store is opened with create=false, so a missing store throws and yields null rather
		// than creating an empty store.
		if(null==(rs = RecordStore.openRecordStore(String.valueOf(recordStoreName), false)))
			result = null;
		else{
			int recordCount = rs.getNumRecords();
			int totalSize = 0;
			// Record ids are taken as 1..count with none deleted, which holds for stores written
			// by writeRecordStore.
			for( int id = 1; id <= recordCount; id++ )
				totalSize+=rs.getRecordSize(id);
			int offset = 0;
			result = new byte[totalSize];
			// Concatenates all records in id order into one array, matching the 4096-byte chunks
			// writeRecordStore writes.
			for ( int id = 1; id <= recordCount; id++ )
				offset +=
					rs.getRecord(id, result, offset);
		}
	} catch(Throwable e) {
		result = null;
	}
	try {
		if(null!=rs)
			rs.closeRecordStore();
	} catch(Throwable e) { }
	return result;
}

/** Returns true if the data was successfully saved. */
public static boolean writeRecordStore(int recordStoreName, byte[] data) {
	RecordStore rs = null;
	String name = String.valueOf(recordStoreName);
	boolean worked = true;

	try {
		/* Delete any record store with that name */
		String[] out = RecordStore.listRecordStores();
		if(null!=out){
			for (int i=0; i<out.length; i++) {
				if (name.equals(out[i])) {
					RecordStore.deleteRecordStore(name);
					break;
				}
			}
		}

		if(null!=data){
			rs = RecordStore.openRecordStore(name, true);

			final int maxChunkSize = 4096;
	        // Ceiling division: 10000 bytes give 3 records of 4096, 4096 and 1808 bytes; empty
	        // data gives no records.
	        final int total = (data.length+maxChunkSize-1)/maxChunkSize;
	        int t, off = 0, len;
			for(t = 1; t<=total; t+=1){
				if ( (len = data.length - off) > maxChunkSize )
					len = maxChunkSize;
				rs.addRecord(data, off, len);
				off += len;
			}
		}
	} catch(Throwable e) { worked = false; }
	try {
		if (null!=rs){
			rs.closeRecordStore();
		}
	} catch(Throwable e) {  }

	return worked;
}

/**
 * Makes the key states collected from key events visible to the game
 * and starts collecting anew; keys still held stay marked as held.
 */
public final void swapKeyStates() {
	// Swaps the collecting and the visible arrays under the same lock as onKeyEvent, so no key
	// event is lost mid-swap.
	synchronized (lock) {
		byte[] oldPressed = keyStates;
		keyStates = prevKeyStates;
		prevKeyStates = oldPressed;
		for (int keyCode=0; keyCode<64; keyCode++){
			// The new collecting array keeps only the held bit (bit 6), so press counts and
			// release flags start from zero each frame.
			prevKeyStates[keyCode] = (byte) (keyStates[keyCode] & (1<<6));
			// A key pressed during the frame is marked held in the visible copy even if it was
			// released later in the same frame.
			if (0!=(keyStates[keyCode]&63)){
				keyStates[keyCode] |= (1<<6);
			}
		}
	}
}

/** Clears the key states; keys that were held are marked as released. */
public final void latchKeys(){
	synchronized (lock) {
		// Index 0 is never cleared, as no game key maps to it.
		for (int key=1; key<64; key++) {
			if (0!=(keyStates[key]&(1<<6))){
				// Keys that were held get only the release flag, so the game sees a release
				// instead of a key stuck down.
				prevKeyStates[key] = (byte)(1<<7);
			} else {
				prevKeyStates[key] = (byte) 0;
			}
			keyStates[key] = (byte) 0;
		}
	}
}

/** Checks the press counter of the given game key. */
public final boolean wasKeyPressed(byte gameKey) {
	return checkKeyBit(gameKey, (byte) 63);
}

/** Checks the release flag of the given game key. */
public final boolean wasKeyReleased(byte gameKey) {
	return checkKeyBit(gameKey, (byte) -128);
}

private boolean checkKeyBit(byte gameKey, byte mask) {
	int keyCode = gameKey;
	// Only 1..63 are accepted; 0, negative and larger indices read as not set. The negative branch
	// inside can never run.
	if (gameKey != 0 && keyCode < 64 && keyCode >= 0) {
		if (keyCode < 0) {
			keyCode = 63 - keyCode;
		}
	} else {
		keyCode = -1;
	}
	byte bits = 0;
	if (keyCode>=0) {
		bits = keyStates[keyCode];
	}

	return (bits & mask) != 0;
}

protected void keyPressed(int keyCode) {
	onKeyEvent(keyCode, true);
	super.keyPressed(keyCode);
}

protected void keyReleased(int keyCode) {
	onKeyEvent(keyCode, false);
	super.keyReleased(keyCode);
}

protected void keyRepeated(int keyCode) {
	super.keyRepeated(keyCode);
}

/**
 * Records a key event: bit 6 marks a held key, bit 7 a released one,
 * the low bits count the presses.
 */
private void onKeyEvent(int keyCode, boolean pressed) {
	if (keyCode != 0) {
		synchronized (lock) {
			for (int key = 1; key < 64; key++) {
				// A press is ignored while the key is still marked held, so platform auto-repeat
				// sent as presses does not raise the count.
				if (keyMap[key] == keyCode && (!pressed || (prevKeyStates[key] & 0x40) == 0)) {
					byte count = (byte) (prevKeyStates[key] & 0x3f);
					if (pressed) {
						// The press count saturates at 63, the largest value the 6 low bits hold.
						if (count < 63) {
							count++;
						}
						prevKeyStates[key] = (byte) (0x40 | count);
					} else if ((prevKeyStates[key] & 0x40) != 0) {
						prevKeyStates[key] = (byte) (0x80 | count);
					}
				}
			}
		}
	}
}

protected void pointerPressed(int x, int y) {
	super.pointerPressed(x, y);
}

protected void pointerReleased(int x, int y) {
	super.pointerReleased(x, y);
}

protected void pointerDragged(int x, int y) {
	super.pointerDragged(x, y);
}

/**
 * Events are only queued here; the loop thread delivers them to handleAppState.
 */
public final void hideNotify() {

	postEvent(1);
}

public final void showNotify() {
	postEvent(2);
	started = true;
}

/**
 * Handles application state changes.
 * @param appState 0=started, 1=paused, 2=resumed, 3=exit, 5=after resume
 */
public void handleAppState(int appState) {
	if (appState == 3) {
		// Exit runs only once; later exit requests return at once.
		if (state == 4) {
			return;
		}
		state = 4;
		// Clearing loopThread makes the event loop in run() stop waiting for events.
		loopThread = null;
		ImageLoader.release();
		if (soundController != null) {
			soundController.close();
		}
		midlet.notifyDestroyed();
	}
	if (appState == 0 || appState == 1 || appState == 2) {
		// Any start, pause or resume forces a border redraw, resets frame timing and releases all
		// keys so none stays pressed.
		layoutDirty = true;
		redrawRequested = true;
		latchKeys();
	}
}

/** Makes the next frame reset the frame timing. */
public final void requestRedraw() {
	redrawRequested = true;
}

/**
 * Drawing happens in run(); a repaint by the host shows the off-screen buffer, which is how
 * flushGraphics() reaches the screen on hosts that flush through paint.
 */
public final void paint(Graphics g) {
	super.paint(g);
}

/** Sets the screen size and the drawing offsets. */
private void initScreenSize() {
	initialized = true;
	layoutDirty = true;
	screenWidth = 240;
	screenHeight = 320;

	offsetX = 0;
	offsetY = 0;
	// Odd negative offsets are rounded toward zero before halving; with both offsets set to 0 this
	// has no effect.
	if (offsetX<0){
		offsetX+=1;
	}
	if (offsetY<0){
		offsetY+=1;
	}
	offsetY = offsetY>>1;
	offsetX = offsetX>>1;
}

public final int getScreenWidth() { return screenWidth; }

public final int getScreenHeight() { return screenHeight; }

public final boolean openUrl(String link) {
	return requestUrl(link);
}

/** Returns false only if the platform request failed. */
private boolean requestUrl(String link) {
	boolean requested = true;
	if (soundController!=null)
		soundController.stop();
	try{
		// A pause is posted only when the platform says the MIDlet must exit before the request
		// can be handled.
		if(midlet.platformRequest(link))
			postEvent(3);
	} catch(Throwable e) { requested = false; }
	return requested;
}

public final void run() {
	// The loop waits for the first showNotify() so the display is ready before the first frame.
	while (!started) {
		sleepMs(50);
	}
	if (!initialized) {
		initScreenSize();
    }

	state = 3;
	handleAppState(0);

	while (state != 4) {
		/* First, deliver any pending hideNotify or showNotify events. */
		while (pendingEvent != -1) {
			// A pause is delivered at most once per run of events, even if hide and show arrive
			// several times.
			if (lastPhase != 1) {
				handleAppState(1);
				lastPhase = 1;
			}
			Thread t = loopThread;
			if (t == null) { break; }

			// Locking on the thread object matches postEvent(), so a newer event posted meanwhile
			// is not wiped out.
			synchronized (t) {
				if (pendingEvent == 1) {
					pendingEvent = -1;
				}
			}
			while (pendingEvent == 2 && !isShown()) { sleepMs(50); }
			while (pendingEvent == 2 && isShown()) {
				/* Resume only after the canvas has been shown for 750 ms. */
				if ((int)(System.currentTimeMillis() - eventTime) < 750) {
					sleepMs(250);
					continue;
				}
				synchronized (t) {
					if (pendingEvent != 2) {
						// Another event replaced the show meanwhile; the loop conditions are
						// checked again.
						continue;
					}
					pendingEvent = -1;
				}
				handleAppState(2);
				lastPhase = 2;
				handleAppState(5);
			}
		}

		if ( isShown() )
		{
            long currTime = System.currentTimeMillis();

			if (redrawRequested) {
				redrawRequested = false;
				frameDebt = 0;
			} else {
	            // Adaptive timing: frameDebt tracks the cumulative scheduling error across frames.
				int dif = (int)(currTime - lastFrameTime), minRef=dif;

				// A gap of more than 4 seconds between frames is treated like a return to the
				// foreground and posts a resume.
				if (dif > 4000) {
					postEvent(2);
				}
				if (minRef<minFrameMs) {
					minRef=minFrameMs;
				}
				if (dif<0) {
					dif = 0;
				}

				// The frame error is clamped to +/-250 ms per frame and the running total to
				// +/-500 ms, so one long stall cannot skew later frames for long.
				int error = minRef-dif;
				if (error>250) {
					error=250;
				} else
				if (error<-250) {
					error=-250;
				}
				frameDebt+=error;

				if (frameDebt>500) {
					frameDebt=500;
				} else
				if (frameDebt<-500) {
					frameDebt=-500;
				}

				// Sleeps only when more than 40 ms is owed, then takes the real time passed off
				// the debt; for a debt of 80 and a 5 ms frame it sleeps 85/8 = 10 ms.
				if (frameDebt>40){
					frameDebt-=-dif;
	                sleepMs(frameDebt/8);
	                currTime = System.currentTimeMillis();
					int dif2 = Math.max((int)(currTime - lastFrameTime), 0);
					frameDebt-= dif2;
				}
			}

			lastFrameTime = currTime;

            update();

			// update() or the sound controller may have ended the app; stop before drawing.
			if (state==4){
				return;
			}

			if (soundController != null && isShown()) {
				soundController.run();
			}
			if (state==4){
				return;
			}

			if (isShown()) {
				// The dirty flag is read and cleared at once; if getGraphics() fails it is set
				// again so the borders are drawn next time.
				wasLayoutDirty = layoutDirty;
				layoutDirty = false;
                final int w = 240, h = 320;
                final Graphics pg = getGraphics();
                if(pg == null)
                    layoutDirty = true;
                else
                {
                    if (w != screenWidth || h != screenHeight)
                    {
                        // Black out the borders around the game area
                        if (wasLayoutDirty) {
                            // The +1 puts the odd leftover pixel into the bottom and right
                            // borders.
                            int borderY = ((h - screenHeight + 1) >>> 1);
                            pg.setColor(0xff000000);
                            if (borderY > 0) {
                                if (offsetY > 0)
                                    pg.fillRect(0, 0, w, offsetY);
                                pg.fillRect(0, h - borderY, w, borderY);
                            }
                            int borderX = ((w - screenWidth + 1) >>> 1);
                            if (borderX > 0) {
                                if (offsetX > 0)
                                       pg.fillRect(0, offsetY, offsetX, screenHeight);
                                pg.fillRect(w - borderX, offsetY, borderX, screenHeight);
                            }
                        }
                        pg.translate(offsetX, offsetY);
                    }
                    pg.setClip(0, 0, screenWidth, screenHeight);
                    render(pg);
                }

				flushGraphics();
			}
		} else {
			sleepMs(100);
			redrawRequested = true;
		}
		Thread.yield();
	}
}

/**
 * Only marks the layout dirty; the screen size stays fixed and is not recomputed.
 */
protected void sizeChanged(int w, int h) {
    layoutDirty = true;
}

public final void postEvent(int appState) {
	if (state == 4) { return; }

	if (appState == 3){
		handleAppState(appState);
	}
	else if (appState == 1 || appState == 2) {
		// Hide and show events are kept only while the loop is running; earlier ones are dropped,
		// and a newer event replaces an unread one.
		if (state == 3) {
			final Thread t = loopThread;
			if (t == null) {
				pendingEvent = appState;
				eventTime = System.currentTimeMillis();

			} else {
				synchronized (t) {
					pendingEvent = appState;
					eventTime = System.currentTimeMillis();

				}
			}
		}
	} else {

		handleAppState(appState);
	}
}
}
