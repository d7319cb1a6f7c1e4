/*
 * Converts between byte arrays and ints packed big-endian, four bytes each, and asks the collector
 * to run.
 */
package unnamed;

public final class ByteUtil {
   public static void freeMemory() {
      System.gc();
   }

   // big-endian, four bytes an int
   public static int[] toInts(byte[] bytes, int byteCount, int offset) {
      // The shift drops any partial int: 10 bytes give 2 ints.
      int[] ints = new int[byteCount >> 2];

      for(int i = 0; i < ints.length; ++i) {
         int at = offset + (i << 2);
         // Only the first byte keeps its sign; FF 00 00 01 gives -16777215.
         ints[i] = bytes[at] << 24 | (bytes[at + 1] & 0xff) << 16 | (bytes[at + 2] & 0xff) << 8 | bytes[at + 3] & 0xff;
      }

      return ints;
   }

   /**
    * Writes count ints from ints[from] into bytes at offset, which must have 4·count bytes of
    * room.
    */
   public static void toBytes(int[] ints, int count, int from, byte[] bytes, int offset) {
      for(int i = 0; i < count; ++i) {
         int value = ints[from + i];
         int at = offset + (i << 2);
         // Each cast keeps the low eight bits, the inverse of toInts.
         bytes[at] = (byte)(value >> 24);
         bytes[at + 1] = (byte)(value >> 16);
         bytes[at + 2] = (byte)(value >> 8);
         bytes[at + 3] = (byte)value;
      }
   }
}
