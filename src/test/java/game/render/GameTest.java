/*
 * Runs the whole game in MicroEmulator, started once for the class, and returns to the faded-in
 * title before each test. Tests press keys on the real canvas, then wait a batch of ticks for the
 * game thread to see them. They cover switching screens with the soft keys and fire, the bits
 * getKeys reports, the title fade and the pause overlay read as pixels, pausing when the canvas is
 * hidden, tune looping, pausing and fading read through SoundManager's private fields, and the
 * player's walk and jump.
 */
package game.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameBase;

// the game as MicroEmulator starts it, driven with the keys
public class GameTest {
	@BeforeClass
	public static void start() throws Exception {
		// One emulator serves every test; the game's state is static and carries over between
		// them.
		Host.startGame();
	}

	@Before
	public void title() throws Exception {
		// Each test starts on the title, whatever screen the previous test left.
		Host.toTitle();
	}

	private static Player tune() {
		// The sound manager's first player slot; it is null once the tune has been closed.
		return ((Player[]) Host.sound("players"))[0];
	}

	private static boolean tuneStarted() {
		return tune() != null && tune().getState() == Player.STARTED;
	}

	private static int pixel(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so colours compare as 0xRRGGBB.
		return argb[0] & 0xffffff;
	}

	@Test
	public void startShowsTheTitleAndTicksAndPaintsIt() throws Exception {
		int frames = GameCanvas.tickCount;
		long ticks = GameBase.tickTotal;
		Host.waitTicks();
		assertTrue(Host.canvas.isShown());
		assertTrue(GameBase.activeScreen instanceof TitleScreen);
		// waitTicks waits for at least 21 more ticks, so this bound holds with room to spare.
		assertTrue(GameBase.tickTotal - ticks >= 14);
		assertTrue(GameCanvas.tickCount > frames);
	}

	@Test
	public void softKeysAndFireMoveBetweenTheScreens() throws Exception {
		// footerTexts[0] holds the label the screens set with 256, and [1] the one set with 512.
		assertEquals("Start", GameCanvas.footerTexts[0]);
		assertEquals("Ranking", GameCanvas.footerTexts[1]);
		Host.tap(Host.RIGHT_SOFT);
		assertTrue(GameBase.activeScreen instanceof RankingScreen);
		assertEquals("Back", GameCanvas.footerTexts[1]);
		Host.tap(Host.key(Canvas.FIRE));
		assertTrue(GameBase.activeScreen instanceof TitleScreen);
		Host.waitTicks();

		Host.tap(Host.LEFT_SOFT);
		// The level is set up only after the title's fade-out, so the test waits for the focus
		// entry rather than for a fixed number of ticks.
		Host.waitFor(() -> SpriteLayer.focusEntry != null);
		Host.waitTicks();
		assertEquals("Pause", GameCanvas.footerTexts[1]);
		Host.tap(Host.RIGHT_SOFT);
		assertTrue(SpriteLayer.paused);
		assertEquals("Resume", GameCanvas.footerTexts[0]);
		assertEquals("Quit", GameCanvas.footerTexts[1]);
		Host.tap(Host.key(Canvas.FIRE));
		assertTrue(!SpriteLayer.paused);
		assertEquals("Pause", GameCanvas.footerTexts[1]);
		Host.tap(Host.RIGHT_SOFT);
		// The first tap pauses; the second is Quit.
		Host.tap(Host.RIGHT_SOFT);
		assertTrue(GameBase.activeScreen instanceof TitleScreen);
		// reset cleared the focus entry when the level was left.
		assertNull(SpriteLayer.focusEntry);
	}

	@Test
	public void keysReachGetKeysWhileHeld() throws Exception {
		// the right soft key is not among the bits: screens read it from getKeysBefore
		int[][] keys = {{Host.key(Canvas.UP), 2}, {Host.key(Canvas.LEFT), 4}, {Host.key(Canvas.RIGHT), 8},
				{Host.key(Canvas.DOWN), 0}, {Host.RIGHT_SOFT, 0}, {Canvas.KEY_POUND, 64}, {Host.key(Canvas.FIRE), 64}};
		for (int i = 0; i < keys.length; i++) {
			Host.canvas.keyPressed(keys[i][0]);
			Host.waitTicks();
			// Only the low byte is compared. Fire and the pound key, which has no game action,
			// both report 64 there.
			assertEquals("key " + keys[i][0], keys[i][1], GameCanvas.getKeys() & 0xff);
			Host.canvas.keyReleased(keys[i][0]);
			Host.waitTicks();
			// After release, no bit of getKeys stays set.
			assertEquals(0, GameCanvas.getKeys());
		}
	}

	@Test
	public void titleFadesInAndPausingDarkensTheLevel() throws Exception {
		// on the rankings screen, which uses neither, a title and a level are opened here and stepped by hand
		Host.tap(Host.RIGHT_SOFT);
		int width = GameBase.getScreenWidth();
		Image image = Image.createImage(width, GameBase.getScreenHeight());
		// createLayer builds a screen from its type number: 4 is the title, 12 the level.
		SpriteLayer title = SpriteLayer.createLayer(4, null);
		title.initialize();
		title.paint(image.getGraphics());
		// Before any update the title is fully faded, so the sampled pixel is black.
		assertEquals(0, pixel(image, 2, 2));
		for (int i = 0; i < 8; i++) {
			title.update();
		}
		title.paint(image.getGraphics());
		int half = pixel(image, 2, 2);
		// Halfway through the 16 steps, the blue is only partly lit.
		assertTrue(half > 0 && half < 0x0033cc);
		for (int i = 0; i < 8; i++) {
			title.update();
		}
		title.paint(image.getGraphics());
		assertEquals(0x0033cc, pixel(image, 2, 2));

		SpriteLayer level = SpriteLayer.createLayer(12, null);
		level.initialize();
		level.pause();
		// The darkened band grows downward with each paint. After two paints y 2 is dark and y 20
		// is not; after a third paint y 20 matches.
		level.paint(image.getGraphics());
		level.paint(image.getGraphics());
		int dark = pixel(image, 2, 2);
		assertTrue(dark != 0x3366cc && (dark & 0xff) < 0x66);
		assertEquals(0x3366cc, pixel(image, 2, 20));
		level.paint(image.getGraphics());
		assertEquals(dark, pixel(image, 2, 20));
		// Releases the level's entries and shared objects so later tests start clean.
		level.reset();
	}

	@Test
	public void hidingTheCanvasPausesTheLevelAndStopsTheSound() throws Exception {
		Host.startLevel();
		Host.waitFor(GameTest::tuneStarted);
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		// Showing another displayable hides the canvas, which calls hideNotify.
		display.setCurrent(new Form("call"));
		Host.waitFor(() -> SpriteLayer.paused);
		assertNull(tune());
		// Cleared so the wait below sees the flag that showNotify's requestRedraw sets.
		GameBase.redrawRequested = false;
		display.setCurrent(Host.canvas);
		Host.waitFor(() -> GameBase.redrawRequested);
	}

	@Test
	public void tunesLoopPauseResumeAndFade() throws Exception {
		Host.waitFor(GameTest::tuneStarted);
		// The loop count -1 that play(0, -1) stores makes the tune repeat.
		assertEquals(-1, ((int[]) Host.sound("loopCounts"))[0]);
		Player title = tune();

		// Start fades the title tune out with the screen
		Host.canvas.keyPressed(Host.key(Canvas.FIRE));
		Host.canvas.keyReleased(Host.key(Canvas.FIRE));
		// Start sets slot 0's fading flag. By the time the level is up, the title tune's player is
		// closed and the level's tune starts.
		Host.waitFor(() -> ((boolean[]) Host.sound("fading"))[0]);
		Host.waitFor(() -> SpriteLayer.focusEntry != null);
		assertEquals(Player.CLOSED, title.getState());
		Host.waitFor(GameTest::tuneStarted);

		Host.tap(Host.RIGHT_SOFT);
		// Pausing leaves the player prefetched; resuming starts it again.
		assertEquals(Player.PREFETCHED, tune().getState());
		Host.tap(Host.key(Canvas.FIRE));
		assertEquals(Player.STARTED, tune().getState());
	}

	@Test
	public void playerWalksAndJumpsBackToItsFloor() throws Exception {
		Host.startLevel();
		Sprite player = SpriteLayer.focusEntry;
		int x = player.worldX;
		Host.canvas.keyPressed(Host.key(Canvas.RIGHT));
		Host.waitTicks();
		Host.canvas.keyReleased(Host.key(Canvas.RIGHT));
		// Walking right moves x forward and clears facing bit 0; walking left sets that bit.
		assertTrue(player.worldX > x);
		assertEquals(0, player.facing & 1);
		Host.canvas.keyPressed(Host.key(Canvas.LEFT));
		Host.waitTicks();
		Host.canvas.keyReleased(Host.key(Canvas.LEFT));
		assertEquals(1, player.facing & 1);

		Host.tap(Host.key(Canvas.FIRE));
		// One tap is a jump: after the batch of ticks the player is above its floor. It lands back
		// exactly on spawnY when bit 2 clears.
		assertTrue(player.worldY < player.spawnY);
		Host.waitFor(() -> (player.facing & 2) == 0);
		assertEquals(player.spawnY, player.worldY);
	}
}
