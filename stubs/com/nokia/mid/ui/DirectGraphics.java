package com.nokia.mid.ui;

// Stand-in for Nokia's UI API, which no registry serves: only the member that the game calls.
public interface DirectGraphics {
   // pixels in format 8888 (ARGB, one int a pixel)
   void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
