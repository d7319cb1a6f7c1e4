package game.render;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameBase;

// starts MicroEmulator for the tests: with the game, as a player does, or bare, with the game's state set as
// GameCanvas.run sets it before its first screen
public final class Host {
	public static final int LEFT_SOFT = -6;

	public static final int RIGHT_SOFT = -7;

	public static GameCanvas canvas;

	public static void startGame() throws Exception {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		Writer out = new FileWriter(jad);
		// A bare JAD, so MicroEmulator has the MIDlet-Name property that TitleScreen paints.
		out.write("MIDlet-Name: Sonic the Hedgehog 2 Dash\nMIDlet-Vendor: game\nMIDlet-Version: 1.0\n"
				+ "MIDlet-1: Sonic the Hedgehog 2 Dash,,game.render.MidletApp\n");
		out.close();
		// With the system class loader, the tests see the same static fields the running game
		// uses.
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "game.render.MidletApp"});
		waitFor(() -> GameBase.activeScreen instanceof TitleScreen);
		canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		waitTicks();
	}

	public static void startHost() {
		Headless.main(new String[0]);
		// Set in the order GameCanvas.run uses, with settings all zero.
		canvas = new GameCanvas();
		GameCanvas.sound = new GameSound();
		GameCanvas.sound.init(null, 13);
		GameCanvas.settings = new int[10];
	}

	public static int key(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	// a key tapped: pressed, released, and seen by the ticks; they run in batches of 7
	public static void tap(int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		waitTicks();
	}

	// a SoundManager field of GameCanvas.sound
	public static Object sound(String name) {
		try {
			// The SoundManager fields are private, so they are made accessible first.
			java.lang.reflect.Field field = unnamed.SoundManager.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(GameCanvas.sound);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void waitTicks() throws InterruptedException {
		long start = GameBase.tickTotal;
		// 21 ticks are three batches of 7, so at least two whole batches run after the start.
		waitFor(() -> GameBase.tickTotal >= start + 21);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s with an AssertionError instead of hanging, checking every 5 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	// Start on the title, and wait for the level to be set up
	public static void startLevel() throws InterruptedException {
		tap(key(Canvas.FIRE));
		waitFor(() -> SpriteLayer.focusEntry != null);
		waitTicks();
	}

	// back to the title with the right soft key (it pauses and quits the level and leaves the rankings), faded in
	public static void toTitle() throws InterruptedException {
		if (!(GameBase.activeScreen instanceof TitleScreen)) {
			// From the level it takes two taps, to pause and then quit; from the rankings it takes
			// one.
			while (!(GameBase.activeScreen instanceof TitleScreen)) {
				tap(RIGHT_SOFT);
			}
			waitTicks();
		}
	}
}
