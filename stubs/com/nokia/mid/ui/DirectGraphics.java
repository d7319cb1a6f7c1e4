package com.nokia.mid.ui;

// Stand-in for Nokia's UI API, which no registry serves: only the members that the game uses.
public interface DirectGraphics {
   // ARGB, one int a pixel
   int TYPE_INT_8888_ARGB = 8888;

   void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
