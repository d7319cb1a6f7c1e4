/*
 * Base canvas for the game. It takes the full screen, caches the screen size once at construction,
 * and passes painting and show/hide notices on to the subclass. Key events become bits of the
 * shared keyState: a bit is set on press and cleared on release. So a key pressed and released
 * between two reads of keyState leaves no trace there.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.render.SpriteLayer;

public abstract class GameBase extends Canvas implements Runnable {
   public static SpriteLayer activeScreen;
   public static boolean redrawRequested;
   public static boolean redrawAll;
   public static long pendingTicks;
   public static long tickTotal;
   // 0x01 fire, 0x02 up, 0x04 left, 0x08 right, 0x10 down, 0x20 left soft key, 0x40 right soft key, 0x80 other keys
   public static int keyState;
   private static int screenWidth;
   private static int screenHeight;

   protected GameBase() {
      this.setFullScreenMode(true);
      // Cached only here, so a later change in canvas size is not seen.
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   protected abstract void paintScreen(Graphics g);

   public abstract void stopGame();

   public abstract void requestRedraw();

   protected final void paint(Graphics g) {
      this.paintScreen(g);
   }

   protected final void presentFrame() {
      // serviceRepaints blocks until the queued paint has run, so the frame is drawn before the
      // caller goes on.
      this.repaint();
      this.serviceRepaints();
   }

   protected final void hideNotify() {
      // Hiding the canvas stops the game. GameTest checks that a hidden level ends up paused with
      // its tune closed.
      this.stopGame();
   }

   protected final void showNotify() {
      this.requestRedraw();
   }

   public void keyPressed(int keyCode) {
      keyState |= this.toKeyBit(keyCode);
   }

   public void keyReleased(int keyCode) {
      // A release clears the bit even while another key that maps to the same bit is still held.
      keyState &= ~this.toKeyBit(keyCode);
   }

   /**
    * Soft keys are matched by raw code first, since they have no game action. Every other key
    * without one of the five actions maps to 0x80.
    */
   private int toKeyBit(int keyCode) {
      // the soft keys' codes on Nokia and on MicroEmulator's devices
      if (keyCode == -6) {
         return 0x20;
      } else if (keyCode == -7) {
         return 0x40;
      }

      switch(this.getGameAction(keyCode)) {
         case FIRE:
            return 0x01;
         case UP:
            return 0x02;
         case LEFT:
            return 0x04;
         case RIGHT:
            return 0x08;
         case DOWN:
            return 0x10;
         default:
            return 0x80;
      }
   }
}
