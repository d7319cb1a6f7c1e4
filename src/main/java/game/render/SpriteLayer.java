/*
 * Serves as the base for the game's screen layers and owns the shared sprite slot table.
 * createLayer builds the layer for a screen code, and subclasses implement the lifecycle methods.
 * drawFrame turns one row of a frame table into a placed image region for the mode's mirror bits
 * and a rotation. queuePart shifts that region by an origin chosen from the mode and appends it to
 * a fixed pool of reusable ImagePart records. The static entries array is the sprite table: add,
 * insert and remove claim or free its slots, and the queries filter sprites by their state field.
 */
package game.render;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SpriteLayer {
   public int padding = 4;
   /**
    * Origin pairs subtracted by queuePart: A when mode bits 2 and 3 give 4, B for 8, E for 12.
    */
   public static int originXA;
   public static int originYA;
   public static int originXB;
   public static int originYB;
   public static int originXD;
   public static int originYD;
   public static int originXE;
   public static int originYE;
   public static int originXC;
   public static int originYC;
   public static int originXF;
   public static int originYF;
   protected static int clipOffset;
   public static int aux0;
   public static int aux1;
   public static int aux2;
   public static int aux3;
   public static int aux4;
   public static int aux5;
   public static int aux6;
   public static int aux7;
   public static int aux8;
   public static int aux9;
   public static int aux10;
   public static int aux11;
   public static int aux12;
   public static int aux13;
   public static boolean dirty;
   public static int frameLimit;
   /**
    * Pool of 128 draw records; a slot gets an ImagePart the first time it is used and is refilled
    * in place after that.
    */
   protected ImagePart[] pendingParts = new ImagePart[128];
   /**
    * Count of filled records at the front of pendingParts; queuePart only appends, so it reaches
    * at most 128.
    */
   protected int pendingCount = 0;
   protected int partCursor;
   /**
    * Sprite table shared by all layers; null marks a free slot, and each sprite is created with
    * its own slot index.
    */
   public static Sprite[] entries;
   public static int[][] entryTypes;
   public static Sprite focusEntry;
   protected static boolean paused = false;
   protected static boolean visible = false;
   protected static final Font labelFont;
   protected static final int labelHeight;
   protected int cachedIndex = -1;

   static {
      labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      labelHeight = labelFont.getHeight();
   }

   /**
    * Codes 12 and 20 both build a LevelScreen, which receives the code; 32 ignores arg, and any
    * unknown code returns null.
    */
   public static final SpriteLayer createLayer(int type, Object arg) {
      SpriteLayer layer = null;
      switch (type) {
         case 4:
            layer = new TitleScreen(type, arg);
            break;
         case 12:
         case 20:
            layer = new LevelScreen(type, arg);
            break;
         case 32:
            layer = new RankingScreen();
      }

      return layer;
   }

   public abstract void initialize();

   public abstract void update();

   public abstract void paint(Graphics g);

   public abstract void reset();

   public abstract void pause();

   /**
    * Row layout of frameData[frameIndex]: 0 image index, 1 and 2 source x and y, 3 and 4 width and
    * height, 5 and 6 offset from the anchor. The anchor x, y becomes the region's top-left corner
    * before queuing; any exception, such as a bad image or row index, is swallowed and the part is
    * skipped.
    */
   public final void drawFrame(Image[] images, int[][] frameData, int frameIndex, int mode, int x, int y, int frameId, int rotation, int paletteIndex) {
      try {
         // Only rotations 0 and 1 are handled; any other value queues nothing.
         switch(rotation) {
            case 0:
               // Bit 0 of mode mirrors across the anchor horizontally and bit 1 vertically, so the
               // offset is subtracted together with the size. Example: x 100, width 20, x offset 5
               // gives left edge 105 for mode 0 and 100 - 20 - 5 = 75 for mode 1.
               switch(mode & 3) {
                  case 0:
                     this.queuePart(images[frameData[frameIndex][0]], x + frameData[frameIndex][5], y + frameData[frameIndex][6], frameData[frameIndex][1], frameData[frameIndex][2], frameData[frameIndex][3], frameData[frameIndex][4], mode, frameId, rotation, paletteIndex);
                     break;
                  case 1:
                     this.queuePart(images[frameData[frameIndex][0]], x - frameData[frameIndex][3] - frameData[frameIndex][5], y + frameData[frameIndex][6], frameData[frameIndex][1], frameData[frameIndex][2], frameData[frameIndex][3], frameData[frameIndex][4], mode, frameId, rotation, paletteIndex);
                     break;
                  case 2:
                     this.queuePart(images[frameData[frameIndex][0]], x + frameData[frameIndex][5], y - frameData[frameIndex][4] - frameData[frameIndex][6], frameData[frameIndex][1], frameData[frameIndex][2], frameData[frameIndex][3], frameData[frameIndex][4], mode, frameId, rotation, paletteIndex);
                     break;
                  case 3:
                     this.queuePart(images[frameData[frameIndex][0]], x - frameData[frameIndex][3] - frameData[frameIndex][5], y - frameData[frameIndex][4] - frameData[frameIndex][6], frameData[frameIndex][1], frameData[frameIndex][2], frameData[frameIndex][3], frameData[frameIndex][4], mode, frameId, rotation, paletteIndex);
               }
               break;
            case 1:
               // With rotation 1 the axes swap: x is built from the y offset and height, and y
               // from the x offset and width.
               switch(mode & 3) {
                  case 0:
                     this.queuePart(images[frameData[frameIndex][0]], x + frameData[frameIndex][6], y - frameData[frameIndex][3] - frameData[frameIndex][5], frameData[frameIndex][1], frameData[frameIndex][2], frameData[frameIndex][3], frameData[frameIndex][4], mode, frameId, rotation, paletteIndex);
                     break;
                  case 1:
                     this.queuePart(images[frameData[frameIndex][0]], x + frameData[frameIndex][6], y + frameData[frameIndex][5], frameData[frameIndex][1], frameData[frameIndex][2], frameData[frameIndex][3], frameData[frameIndex][4], mode, frameId, rotation, paletteIndex);
                     break;
                  case 2:
                     this.queuePart(images[frameData[frameIndex][0]], x - frameData[frameIndex][4] - frameData[frameIndex][6], y - frameData[frameIndex][3] - frameData[frameIndex][5], frameData[frameIndex][1], frameData[frameIndex][2], frameData[frameIndex][3], frameData[frameIndex][4], mode, frameId, rotation, paletteIndex);
                     break;
                  case 3:
                     this.queuePart(images[frameData[frameIndex][0]], x - frameData[frameIndex][4] - frameData[frameIndex][6], y + frameData[frameIndex][5], frameData[frameIndex][1], frameData[frameIndex][2], frameData[frameIndex][3], frameData[frameIndex][4], mode, frameId, rotation, paletteIndex);
               }
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Silently drops the part once all 128 records are in use.
    */
   private void queuePart(Image image, int x, int y, int sourceX, int sourceY, int width, int height, int mode, int frameId, int rotation, int paletteIndex) {
      if (this.pendingCount < this.pendingParts.length) {
         int drawX;
         int drawY;
         // Bits 2 and 3 of mode pick an origin to subtract, and 0 keeps the position. Example:
         // mode 5 mirrors horizontally through bit 0 and subtracts originXA and originYA through
         // the value 4.
         switch(mode & 12) {
            case 4:
               drawX = x - originXA;
               drawY = y - originYA;
               break;
            case 8:
               drawX = x - originXB;
               drawY = y - originYB;
               break;
            case 12:
               drawX = x - originXE;
               drawY = y - originYE;
               break;
            default:
               drawX = x;
               drawY = y;
         }

         if (this.pendingParts[this.pendingCount] == null) {
            this.pendingParts[this.pendingCount] = new ImagePart();
         }

         this.pendingParts[this.pendingCount].set(image, drawX, drawY, sourceX, sourceY, width, height, mode, frameId, rotation, paletteIndex);
         ++this.pendingCount;
      }

   }

   /**
    * Finds the entry by identity, zeroes its state and flags, then frees its slot; an entry not in
    * the table changes nothing.
    */
   public static void removeEntry(Sprite entry) {
      int i = 0;

      while(true) {
         if (i < entries.length) {
            if (entries[i] != entry) {
               ++i;
               continue;
            }

            entries[i].state = 0;
            entries[i].flags = 0;
            entries[i] = null;
            break;
         }

         break;
      }

   }

   /**
    * Claims the first free slot and passes its index to Sprite.createSprite; returns null when the
    * table is full.
    */
   public static Sprite addEntry(int type) {
      Sprite created = null;

      for(int i = 0; i < entries.length; ++i) {
         if (entries[i] == null) {
            entries[i] = created = Sprite.createSprite(type, i);
            break;
         }
      }

      return created;
   }

   /**
    * Claims the first free slot after start. Example: start in slot 3, slot 4 taken and slot 5
    * free gives slot 5. If start is not in the table, the scan ends at the table length and null
    * is returned; a null start matches the first free slot, so the search begins after it.
    */
   public static Sprite insertEntry(Sprite start, int type) {
      Sprite created = null;

      int i;
      for(i = 0; i < entries.length; ++i) {
         if (entries[i] == start) {
            ++i;
            break;
         }
      }

      while(i < entries.length) {
         if (entries[i] == null) {
            entries[i] = created = Sprite.createSprite(type, i);
            break;
         }

         ++i;
      }

      return created;
   }

   /**
    * data[0] is the sprite type and data[1] its tileIndex; the new sprite starts at the source's
    * world position and keeps the source as owner. Returns null when no slot after the source is
    * free.
    */
   public final Sprite spawnLinked(Sprite source, int[] data) {
      Sprite spawned = insertEntry(source, data[0]);
      if (spawned != null) {
         spawned.tileIndex = data[1];
         spawned.worldX = source.worldX;
         spawned.worldY = source.worldY;
         spawned.owner = source;
      }

      return spawned;
   }

   /**
    * Matches on each sprite's state field, not the type it was created with; matches go into a
    * Vector first so the array is sized exactly, and no match gives an empty array.
    */
   public static Sprite[] getEntriesByType(int type) {
      Vector vector = new Vector();

      for(int i = 0; i < entries.length; ++i) {
         if (entries[i] != null && entries[i].state == type) {
            vector.addElement(entries[i]);
         }
      }

      Sprite[] result = new Sprite[vector.size()];

      for(int i = 0; i < vector.size(); ++i) {
         result[i] = (Sprite)vector.elementAt(i);
      }

      return result;
   }

   public static int countByType(int type) {
      int count = 0;

      for(int i = 0; i < entries.length; ++i) {
         if (entries[i] != null && entries[i].state == type) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns the slot of a sprite whose state is 1, or -1. The slot found last time is reused
    * while it still holds such a sprite; otherwise the table is scanned from the start. A -1
    * result is cached too, which makes the next call scan.
    */
   protected final int findCachedIndex() {
      int found = -1;
      if (this.cachedIndex >= 0 && entries[this.cachedIndex] != null && entries[this.cachedIndex].state == 1) {
         found = this.cachedIndex;
      } else {
         for(int i = 0; i < entries.length; ++i) {
            if (entries[i] != null && entries[i].state == 1) {
               found = i;
               break;
            }
         }
      }

      this.cachedIndex = found;
      return found;
   }

   public static Sprite getFocusEntry() {
      return focusEntry;
   }

   /**
    * Factories that each build one sprite kind from a type code and slot index.
    */
   public static Sprite newPlayer(int type, int index) {
      return new Player(type, index);
   }

   public static Sprite newEntryI(int type, int index) {
      return new EntryI(type, index);
   }

   public static Sprite newEntryF(int type, int index) {
      return new EntryF(type, index);
   }

   public static Sprite newEntryR(int type, int index) {
      return new EntryR(type, index);
   }

   public static Sprite newLevelObject(int type, int index) {
      return new LevelObject(type, index);
   }

   public static Sprite newEntryL(int type, int index) {
      return new EntryL(type, index);
   }

   public static Sprite newEntryJ(int type, int index) {
      return new EntryJ(type, index);
   }

   public static Sprite newEntryC(int type, int index) {
      return new EntryC(type, index);
   }

   public static Sprite newEntryH(int type, int index) {
      return new EntryH(type, index);
   }

   protected static void setFooterText(int position, String text) {
      GameCanvas.setFooterText(position, text);
   }
}
