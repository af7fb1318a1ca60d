/*
 * Byte holder whose hash covers only the first 25 bytes, while getBytes returns the whole array it
 * was given.
 */
package app.availability;

import java.util.Arrays;

public final class FixedBytes
        extends HashedBytes {
    public final byte[] bytes;

    public FixedBytes(byte[] bytes) {
        // Only the first 25 bytes feed the hash.
        super(Arrays.copyOfRange(bytes, 0, 25));
        // The array is stored as passed, not copied. Arrays shorter than 25 bytes are zero-padded
        // by copyOfRange before the hash is taken.
        this.bytes = bytes;
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }
}
