/*
 * Records one image-region draw so it can be replayed later: set overwrites every field, so the
 * same instance can be refilled for each new part, and draw passes the stored region, mode and
 * rotation to ImageDrawer.drawRegion.
 */
package game.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePart {
   private int x;
   private int y;
   private int sourceX;
   private int sourceY;
   private int width;
   private int height;
   /**
    * Stored for callers to read, as is frameId; draw does not pass either on.
    */
   public int paletteIndex;
   private int rotation;
   public int frameId;
   private int mode;
   private Image image;

   public final void set(Image image, int x, int y, int sourceX, int sourceY, int width, int height, int mode, int frameId, int rotation, int paletteIndex) {
      this.image = image;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.sourceX = sourceX;
      this.sourceY = sourceY;
      this.frameId = frameId;
      this.paletteIndex = paletteIndex;
      this.mode = mode;
      this.rotation = rotation;
   }

   public final void draw(Graphics g) {
      ImageDrawer.drawRegion(g, this.image, this.x, this.y, this.sourceX, this.sourceY, this.width, this.height, this.mode, this.rotation);
   }
}
