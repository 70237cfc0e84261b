/*
 * Reverses a byte array, or part of one, in place and silently ignores null arrays; it also offers
 * a shared empty Object array.
 */
package app.ble.master;

public class ByteArrays {

    public static final Object[] emptyArray = new Object[0];

    public static void reverse(byte[] bytes) {
        if (bytes == null) return;
        reverseRange(bytes, 0, bytes.length);
    }

    /**
     * Clamps first up to 0 and endExclusive down to the array length, then swaps inward from both
     * ends. With first 1 and end 4, a,b,c,d,e becomes a,d,c,b,e.
     */
    public static void reverseRange(byte[] array, int first, int endExclusive) {
        if (array == null) return;
        int i = first;
        if (first < 0) i = 0;
        for (int j = Math.min(array.length, endExclusive) - 1; j > i; --j, ++i) {
            byte temp = array[j];
            array[j] = array[i];
            array[i] = temp;
        }
    }
}
