/*
 * Reads whole classpath resources as bytes or big-endian ints, and offers two numeric helpers:
 * zeroing an array range and a scaled sine.
 */
package game.render;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ByteUtil;

public final class ResourceReader {
	public static byte[] readBytes(String path) {
		try {
			InputStream in = ResourceReader.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int count;
			// A read returning -1 at end of stream, or 0, ends the loop.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(path + ": " + e);
		}
	}

	// big-endian ints, four bytes each
	public static int[] readInts(String path) {
		byte[] bytes = readBytes(path);
		// Bytes beyond the last full group of four are dropped.
		return ByteUtil.toInts(bytes, bytes.length, 0);
	}

	/**
	 * Zeroes values[from] up to, not including, values[to]; if to <= from, nothing changes.
	 */
	public static void fillRange(int[] values, int from, int to) {
		for (int i = from; i < to; i++) {
			values[i] = 0;
		}
	}

	// sine of step quarter turns / 64, scaled to 0..256
	public static int scaleAt(int step) {
		// Step 64 gives sin(π/2)·256 = 256; step 32 gives 181.02, truncated to 181.
		return (int) (Math.sin(step * Math.PI / 128) * 256);
	}
}
