/*
 * Starts the game: startApp builds the canvas once, runs it on its own thread, and shows it.
 */
package game.render;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MidletApp extends MIDlet {
	/**
	 * Set by the constructor, so getProperty throws NullPointerException if called before
	 * construction.
	 */
	private static MidletApp instance;

	private GameCanvas canvas;

	public MidletApp() {
		instance = this;
	}

	public static String getProperty(String key) {
		return instance.getAppProperty(key);
	}

	protected final void startApp() {
		// startApp runs again after each resume; this check keeps a single canvas and thread.
		if (canvas == null) {
			canvas = new GameCanvas();
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
