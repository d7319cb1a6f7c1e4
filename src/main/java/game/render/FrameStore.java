/*
 * Loads each sprite type's image lazily and shares it across callers, until unload clears that
 * slot.
 */
package game.render;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// a cache of each sprite type's images, loaded from /<type>.png
public final class FrameStore {
	/**
	 * The type indexes this array directly, so it must lie in 0..255.
	 */
	private static final Image[][] cache = new Image[256][];

	public static Image[] loadFrames(int type) {
		if (cache[type] == null) {
			try {
				cache[type] = new Image[] {Image.createImage("/" + type + ".png")};
			} catch (IOException e) {
				// A missing or unreadable image becomes an unchecked exception naming the file.
				throw new RuntimeException(type + ".png: " + e);
			}
		}
		return cache[type];
	}

	public static void preload(int type) {
		loadFrames(type);
	}

	public static void unload(int type) {
		// The next loadFrames for this type reads the file again.
		cache[type] = null;
	}
}
