/*
 * Runs the game on the canvas thread: it loads or creates the settings and rankings records, opens
 * screen type 4, and then advances the active screen in fixed 16 ms ticks and repaints it. Key
 * events from keyPressed and keyReleased are folded into keysState once per tick, so screens read
 * input through getKeys, getLastKeys and getKeysBefore instead of from events. The drawing helpers
 * add a footer with two text labels, a full-screen colour fade and a dark overlay that grows
 * downward. The fade and the overlay each keep one screen-wide ARGB row that is blitted once per
 * screen line. Persistence goes through readRecord and writeRecord, which try two named
 * record-store owners in turn.
 */
package game.render;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.ByteUtil;
import unnamed.GameBase;

public final class GameCanvas extends GameBase {
	/**
	 * Index 0 is drawn at the bottom left and index 1 at the bottom right; setFooterText fills
	 * them for positions 256 and 512.
	 */
	static String[] footerTexts = new String[2];

	/**
	 * Time in ms at which the next tick is due; run adds 16 for each tick it processes and pulls
	 * the value back when the loop falls behind.
	 */
	private static long nextTickTime;

	public static int tickCount;

	public static int lastTick;

	public static GameSound sound;

	public static int[] settings;

	public static int[][] rankings;

	private static int prevKeys;

	private static int keysBefore;

	private static int keysState;

	/**
	 * Latest GameBase.keyState after any press or release; each tick copies it into prevKeys.
	 */
	private static int pendingKeys;

	/**
	 * Set on each key press and cleared every tick, so a press that is released within one tick is
	 * still seen by that tick through keysBefore.
	 */
	private static int heldKeys;

	private static long frameStart = 0L;

	/**
	 * Ring of the last five loop durations in ms, written at frameTimeIndex.
	 */
	private static long[] frameTimes = new long[5];

	private static int frameTimeIndex = 0;

	public static int initialWidth;

	public static int screenWidth;

	public static int offsetX;

	private static Font footerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static int fadeAlpha = 0;

	/**
	 * One screen-width row of ARGB pixels that all share one alpha, which stepFade changes.
	 */
	private static int[] fadeBuffer = null;

	private static int[] overlayBuffer;

	private static int overlayAlpha = 0;

	private static int overlayHeight = 0;

	private static long lastTickTime = 0L;

	public static int frameDelta = 0;

	/**
	 * Owner names that readRecord and writeRecord try from index 1 down to index 0.
	 */
	private static String[] recordNames = {
			"Sonic the Hedgehog 2 Dash", "Sonic the Hedgehog 2: Crash!"
	};

	/**
	 * The old screen is reset and dropped before the new one is built, and ByteUtil.freeMemory
	 * runs on both sides of the creation. The new screen's initialize runs before the loop ever
	 * updates or paints it.
	 */
	public static void switchScreen(int type, Object data) {
		if (GameBase.activeScreen != null) {
			GameBase.activeScreen.reset();
			GameBase.activeScreen = null;
		}
		ByteUtil.freeMemory();
		GameBase.activeScreen = SpriteLayer.createLayer(type, data);
		GameBase.activeScreen.initialize();
		ByteUtil.freeMemory();
	}

	/**
	 * The title screen is painted after the footer, so it can cover it; every other screen gets
	 * the footer drawn on top.
	 */
	protected final void paintScreen(Graphics g) {
		if (GameBase.activeScreen != null) {
			if (GameBase.activeScreen instanceof TitleScreen) {
				drawFooter(g);
			}
			GameBase.activeScreen.paint(g);
			if (!(GameBase.activeScreen instanceof TitleScreen)) {
				drawFooter(g);
			}
		}
	}

	public final void stopGame() {
		if (GameBase.activeScreen != null) {
			GameBase.activeScreen.pause();
		}
		sound.stopAll();
	}

	public final void requestRedraw() {
		GameBase.redrawRequested = true;
		GameBase.redrawAll = true;
	}

	public final void run() {
		sound = new GameSound();
		sound.init(null, 13);
		screenWidth = initialWidth = GameBase.getScreenWidth();
		// Half of any excess of height over width, never negative; for example 240 wide and 320
		// high gives 40.
		offsetX = Math.max(0, (GameBase.getScreenHeight() - screenWidth) / 2);
		byte[] options;
		// With no stored settings, defaults are built, written at once, and the default volume
		// level is applied; loaded settings do not call setVolume here.
		if ((options = readRecord("settings")) == null) {

			settings = new int[10];
			settings[0] = 0;
			settings[1] = 1;
			settings[2] = 3;
			settings[3] = 1;
			settings[8] = LevelScreen.progressDefaults[0] << 8;
			settings[9] = LevelScreen.unlockDefaults[0] << 8;
			saveSettings();
			sound.setVolume(GameSound.volumeLevels[settings[2]]);
		} else {
			settings = ByteUtil.toInts(options, options.length, 0);
			System.out.println("loading options; data.length=" + options.length);
		}
		loadRankings();
		switchScreen(4, null);
		// Starting 1 ms behind makes the first tick due at once.
		nextTickTime = System.currentTimeMillis() - 1L;
		lastTickTime = System.currentTimeMillis();

		while (true) {
			frameStart = System.currentTimeMillis();
			try {
				// 16 ms ticks, run only once 7 have piled up
				if ((GameBase.pendingTicks = (int) ((System.currentTimeMillis() - nextTickTime + 16L - 1L) / 16L)) < 0L) {
					GameBase.pendingTicks = 1L;
					nextTickTime = System.currentTimeMillis() - 112L;
				}
				// Fewer than seven owed ticks run nothing on this pass. Once seven accumulate they
				// run as a batch of exactly seven and the schedule is set back to seven ticks
				// before now, so any larger backlog is dropped.
				if (GameBase.pendingTicks < 7L) {
					GameBase.pendingTicks = 0L;
				}
				if (GameBase.pendingTicks >= 7L) {
					GameBase.pendingTicks = 7L;
					nextTickTime = System.currentTimeMillis() - 112L;
				}
				for (int i = 0; i < GameBase.pendingTicks; i++) {
					GameBase.tickTotal += 1L;
					prevKeys = pendingKeys;
					keysBefore = heldKeys;
					heldKeys = 0;
					// The low byte holds keys down now or pressed since the last tick; the high
					// byte holds only keys pressed since the last tick.
					int keys = prevKeys | keysBefore;
					keysState = toKeyBits(keysBefore) << 8 | toKeyBits(keys);
					// Within a batch, every tick after the first sees a delta near zero.
					frameDelta = (int) (System.currentTimeMillis() - lastTickTime);
					lastTickTime = System.currentTimeMillis();
					GameBase.activeScreen.update();
					lastTick = tickCount;
					sound.update();
					nextTickTime += 16L;
				}
				// A frame is presented only after a full batch and only when a redraw was
				// requested; tickCount counts the frames presented.
				if (GameBase.redrawRequested && GameBase.pendingTicks >= 7L) {
					presentFrame();
					tickCount++;
				}
				Thread.yield();
				Thread.sleep(10L);
			} catch (Exception ex) {
			}
			frameTimes[frameTimeIndex++] = System.currentTimeMillis() - frameStart;
			if (frameTimeIndex == frameTimes.length) {
				frameTimeIndex = 0;
			}
		}
	}

	public static int getKeys() {
		return keysState;
	}

	/**
	 * Maps GameBase key flags to the bits that screens test: any bit in 0xa1 becomes 64, and bits
	 * 2, 4 and 8 pass through unchanged.
	 */
	private static int toKeyBits(int keyFlags) {
		int result = 0;
		if ((keyFlags & 0xa1) != 0) {
			result = 64;
		}
		if ((keyFlags & 0x4) != 0) {
			result |= 4;
		}
		if ((keyFlags & 0x8) != 0) {
			result |= 8;
		}
		if ((keyFlags & 0x2) != 0) {
			result |= 2;
		}
		return result;
	}

	public static int getLastKeys() {
		return prevKeys;
	}

	public static int getKeysBefore() {
		return keysBefore;
	}

	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// heldKeys is also set, so the press survives until the next tick even if the key is
		// released first.
		pendingKeys = heldKeys = GameBase.keyState;
	}

	public final void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		// Only pendingKeys changes on release; heldKeys is left for the tick to clear.
		pendingKeys = GameBase.keyState;
	}

	/**
	 * Positions other than 256 and 512 are ignored; passing null hides a label.
	 */
	public static void setFooterText(int position, String text) {
		if (position == 256) {
			footerTexts[0] = text;
		} else
			if (position == 512) {
				footerTexts[1] = text;
			}
	}

	private static void drawFooter(Graphics g) {
		// Fills the bottom 24 pixels, then draws the labels 8 pixels in from each edge, anchored
		// to the bottom.
		g.setColor(1336833);
		g.fillRect(0, GameBase.getScreenHeight() - 24, GameBase.getScreenWidth(), 24);
		g.setFont(footerFont);

		int y = GameBase.getScreenHeight();
		if (footerTexts[0] != null) {
			drawOutlinedText(g, footerTexts[0], 8, y, 16777215, 0, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (footerTexts[1] != null) {
			drawOutlinedText(g, footerTexts[1], GameBase.getScreenWidth() - 8, y, 16777215, 0, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Draws six copies in the outline colour, shifted one pixel left and right and also up and
	 * down on those sides, then draws the text itself on top. No copy sits straight above or
	 * below.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor, int anchor) {
		g.setColor(outlineColor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * A negative amount starts opaque and fades out; zero or a positive amount starts transparent.
	 * For example, amount -16 steps the alpha 255, 239 and so on, and clamps to 0 on the 16th
	 * step.
	 */
	public static void startFade(int amount, int color) {
		int alpha = 0;
		if (amount < 0) {
			alpha = 255;
		}

		fadeAlpha = amount;
		fadeBuffer = new int[GameBase.getScreenWidth()];

		for (int i = 0; i < fadeBuffer.length; i++) {
			fadeBuffer[i] = alpha << 24 | color & 0xffffff;
		}
	}

	/**
	 * Needs startFade first. The alpha is read from the first pixel, moved by fadeAlpha, clamped
	 * to 0..255, and written to every pixel with each pixel's colour kept.
	 */
	public static void stepFade() {
		int alpha;
		if ((alpha = (fadeBuffer[0] >>> 24) + fadeAlpha) < 0) {
			alpha = 0;
		} else
			if (alpha > 255) {
				alpha = 255;
			}

		for (int i = 0; i < fadeBuffer.length; i++) {
			fadeBuffer[i] = alpha << 24 | fadeBuffer[i] & 0xffffff;
		}
	}

	/**
	 * The same row is drawn on every screen line with alpha blending; DirectGraphics errors are
	 * swallowed, so a failure draws nothing.
	 */
	public static void drawFade(Graphics g, boolean useAlpha) {
		int height = GameBase.getScreenHeight();
		try {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			for (int i = 0; i < height; i++) {
				dg.drawPixels(fadeBuffer, true, 0, GameBase.getScreenWidth(), 0, i, GameBase.getScreenWidth(), 1, 0, DirectGraphics.TYPE_INT_8888_ARGB);
			}
		} catch (Exception e) {
		}
	}

	public static void startOverlay(int startY, int endY, int amount) {
		// The black row at alpha 192 is built only on the first call; later calls only reset the
		// starting height.
		if (overlayAlpha != 192) {
			overlayAlpha = 192;
			overlayBuffer = new int[GameBase.getScreenWidth()];
			for (int i = 0; i < overlayBuffer.length; i++) {
				overlayBuffer[i] = overlayAlpha << 24;
			}
		}
		overlayHeight = amount;
	}

	public static void drawOverlay(Graphics g) {
		try {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			for (int i = 0; i < overlayHeight; i++) {
				dg.drawPixels(overlayBuffer, true, 0, GameBase.getScreenWidth(), 0, i, GameBase.getScreenWidth(), 1, 0, DirectGraphics.TYPE_INT_8888_ARGB);
			}
		} catch (Exception e) {
		}

		// Each call grows the height by 16 until it reaches the footer line, so repeated frames
		// slide the overlay down; it can pass that line by up to 15 rows.
		if (overlayHeight < GameBase.getScreenHeight() - 24) {
			overlayHeight += 16;
		}
	}

	private static void loadRankings() {
		byte[] bytes;
		// With no record, five rows of score and value are created and written at once. Stored
		// data is read as five 8-byte slices, with row i starting at byte i*8.
		if ((bytes = readRecord("rankings")) == null) {

			rankings = new int[5][2];
			rankings[0][0] = 10000;
			rankings[0][1] = 0;
			rankings[1][0] = 8000;
			rankings[1][1] = 1;
			rankings[2][0] = 6000;
			rankings[2][1] = 2;
			rankings[3][0] = 4000;
			rankings[3][1] = 1;
			rankings[4][0] = 2000;
			rankings[4][1] = 0;
			saveRankings();
		} else {

			rankings = new int[5][];
			for (int i = 0; i < rankings.length; i++) {
				int[] row = ByteUtil.toInts(bytes, 8, i << 3);
				rankings[i] = row;
			}

		}
	}

	public static void saveSettings() {
		// Four bytes per int.
		byte[] bytes = new byte[settings.length << 2];
		ByteUtil.toBytes(settings, settings.length, 0, bytes, 0);
		writeRecord("settings", bytes);
	}

	static void saveRankings() {
		// Assumes every row is as long as row 0; for example, 5 rows of 2 gives 40 bytes, with row
		// i at offset i*8.
		byte[] bytes = new byte[rankings.length * rankings[0].length << 2];
		for (int i = 0; i < rankings.length; i++) {
			int offset = rankings[0].length * i << 2;
			ByteUtil.toBytes(rankings[i], rankings[i].length, 0, bytes, offset);
		}
		writeRecord("rankings", bytes);
	}

	/**
	 * Tries owner index 1 and then 0 under the MIDlet-Vendor, and returns record 1 from the first
	 * store that opens. Every error counts as not found, and null means neither store had it. The
	 * decrement in finally also ends the loop after a success, because data is then set.
	 */
	private static byte[] readRecord(String recordName) {
		RecordStore rs = null;
		byte[] data = null;
		int i = 1;
		while (i >= 0 && data == null) {
			String storeName = recordNames[i];
			try {
				rs = RecordStore.openRecordStore(recordName, MidletApp.getProperty("MIDlet-Vendor"), storeName);
				data = rs.getRecord(1);
			} catch (RecordStoreNotFoundException rsnf) {
			} catch (Exception e) {
			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (RecordStoreNotOpenException rsne) {

				} catch (RecordStoreException rse) {
				}
				i--;
			}
		}
		return data;
	}

	/**
	 * Writes to each of the two owners. For the owner that equals this MIDlet's own name, the
	 * store is deleted and recreated with AUTHMODE_ANY and write access. For the other owner, an
	 * existing store is opened by vendor and name, and a missing one is skipped through the
	 * swallowed exception.
	 */
	private static void writeRecord(String recordName, byte[] data) {
		String midletName = MidletApp.getProperty("MIDlet-Name");
		int i = 1;
		while (i >= 0) {
			String storeName = recordNames[i];
			RecordStore rs = null;
			try {
				if (storeName.equals(midletName)) {

					if (recordExists(recordName)) {
						RecordStore.deleteRecordStore(recordName);
					}
					rs = RecordStore.openRecordStore(recordName, true, RecordStore.AUTHMODE_ANY, true);
				} else {
					rs = RecordStore.openRecordStore(recordName, MidletApp.getProperty("MIDlet-Vendor"), storeName);
				}

				try {
					// Record 1 is overwritten, or added when it does not exist yet, as in a
					// freshly created store.
					rs.setRecord(1, data, 0, data.length);
				} catch (InvalidRecordIDException irie) {

					rs.addRecord(data, 0, data.length);
				}
			} catch (RecordStoreNotFoundException rsnf) {
			} catch (Exception e) {
			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (RecordStoreNotOpenException rsne) {

				} catch (RecordStoreException rse) {
				}
				i--;
			}
		}
	}

	/**
	 * Opens without creating; any failure counts as absent.
	 */
	private static boolean recordExists(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			rs.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreFullException ex) {
		} catch (RecordStoreException ex) {
		} catch (IllegalArgumentException iae) {
		}
		return false;
	}

}
