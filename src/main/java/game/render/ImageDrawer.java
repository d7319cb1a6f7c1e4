package game.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDrawer {
	// MIDP transforms by [rotation][flags & 3]: bit 0 mirrors, bit 1 flips, rotation 1 turns a quarter counter-clockwise
	private static final int[][] TRANSFORMS = {{0, 2, 1, 3}, {6, 4, 7, 5}};

	public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int flags, int rotation) {
		g.drawRegion(image, srcX, srcY, width, height, TRANSFORMS[rotation & 1][flags & 3], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
