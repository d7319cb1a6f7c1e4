/*
 * Checks that ByteUtil writes a slice of ints as big-endian bytes at an offset and reads them
 * back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ByteUtilTest {
   @Test
   public void intsAreStoredBigEndianAndReadBack() {
      byte[] bytes = new byte[12];
      ByteUtil.toBytes(new int[]{7, 0x01020304, -2}, 2, 1, bytes, 4);
      assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 2, 3, 4, -1, -1, -1, -2}, bytes);
      // Both ints come back from the eight bytes written from index 4.
      assertArrayEquals(new int[]{0x01020304, -2}, ByteUtil.toInts(bytes, 8, 4));
   }
}
