/*
 * Starts the full game and checks that the settings and rankings stores each hold one 40-byte
 * record of ten ints with the default values. It then saves changed values and runs a second
 * GameCanvas. That second start prints the loading message, reads the saved values back into the
 * static arrays and does not overwrite them.
 */
package game.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.ByteUtil;

public class SettingsTest {
	private static int[] stored(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] bytes = store.getRecord(1);
		store.closeRecordStore();
		// Ten ints of four bytes each, in record 1.
		assertEquals(40, bytes.length);
		return ByteUtil.toInts(bytes, bytes.length, 0);
	}

	@Test
	public void firstStartWritesDefaultsAndALaterStartReadsThemBack() throws Exception {
		Host.startGame();
		assertArrayEquals(new int[] {0, 1, 3, 1, 0, 0, 0, 0, 0, 0}, stored("settings"));
		assertArrayEquals(new int[] {10000, 0, 8000, 1, 6000, 2, 4000, 1, 2000, 0}, stored("rankings"));
		// settings[2] is 3, so slot 0 starts at volumeLevels[3], which is 100.
		assertEquals(GameSound.volumeLevels[3], ((int[]) Host.sound("volumes"))[0]);

		GameCanvas.settings[2] = 1;
		GameCanvas.saveSettings();
		GameCanvas.rankings[4][0] = 2500;
		GameCanvas.saveRankings();
		int[][] before = GameCanvas.rankings;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured to check the message the second start prints when it loads the
		// stored settings.
		System.setOut(new PrintStream(printed, true));
		try {
			Thread later = new Thread(new GameCanvas());
			later.setDaemon(true);
			later.start();
			// The second run replaces the rankings array; the test waits until the new array's
			// last row is filled.
			Host.waitFor(() -> GameCanvas.rankings != before && GameCanvas.rankings[4] != null);
		} finally {
			System.setOut(out);
		}
		assertEquals("loading options; data.length=40", printed.toString().trim());
		assertEquals(1, GameCanvas.settings[2]);
		// Rankings are kept as five pairs; the pair changed before saving comes back changed.
		assertArrayEquals(new int[] {4000, 1}, GameCanvas.rankings[3]);
		assertArrayEquals(new int[] {2500, 0}, GameCanvas.rankings[4]);
	}
}
