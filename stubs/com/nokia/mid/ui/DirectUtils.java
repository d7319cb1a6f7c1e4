package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Stand-in for Nokia's UI API, which no registry serves: draws the pixels as an RGB image, so that their alpha
// blends over what is there (MicroEmulator's Graphics.drawRGB replaces the pixels, alpha and all).
public final class DirectUtils {
   public static DirectGraphics getDirectGraphics(final Graphics g) {
      return new DirectGraphics() {
         public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
            int[] argb = new int[width * height];
            for(int row = 0; row < height; ++row) {
               System.arraycopy(pixels, offset + row * scanlength, argb, row * width, width);
            }
            g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT);
         }
      };
   }
}
