package game.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePart {
   private int srcX;
   private int srcY;
   private int width;
   private int height;
   private int dstX;
   private int dstY;
   public int flags;
   private int anchor;
   public int alpha;
   private int transform;
   private Image image;

   public final void set(Image image, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int flags, int alpha, int transform, int anchor) {
      this.image = image;
      this.srcX = srcX;
      this.srcY = srcY;
      this.dstX = dstX;
      this.dstY = dstY;
      this.width = srcW;
      this.height = srcH;
      this.alpha = alpha;
      this.flags = anchor;
      this.transform = flags;
      this.anchor = transform;
   }

   public final void draw(Graphics g) {
      ImageDrawer.drawRegion(g, this.image, this.srcX, this.srcY, this.width, this.height, this.dstX, this.dstY, this.transform, this.anchor);
   }
}
