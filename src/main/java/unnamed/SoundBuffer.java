/*
 * Holds a sound's bytes with the offset and length that SoundManager opens a stream over; setData
 * always records offset 0, whatever off is given.
 */
package unnamed;

public final class SoundBuffer {
   private byte[] data;
   private int offset;
   private int length;

   public final void setData(byte[] data, int off, int length) {
      this.data = data;
      this.offset = 0;
      this.length = length;
   }

   public final byte[] getData() {
      return this.data;
   }

   public final int getOffset() {
      return this.offset;
   }

   public final int getLength() {
      return this.length;
   }
}
