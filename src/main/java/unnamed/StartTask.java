/*
 * Runnable that has the menu's canvas open the MIDlet's URL, printing any exception rather than
 * throwing it.
 */
package unnamed;

import Main.NintaiiMIDlet;

final class StartTask
implements Runnable {

	private MenuScreen owner;

	StartTask(MenuScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			this.owner.canvas.openUrl(NintaiiMIDlet.url);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
