package app.availability;

import app.strings.codec.StringDecoder;

// The signing certificates that count as the services' own. Their bytes are hidden strings, like every
// string of this package, and stringToBytes turns them into bytes.
public final class Providers {
    public static final HashedBytes[] PROVIDERS = {
            new FixedBytes(HashedBytes.stringToBytes(StringDecoder.decode(""))),
            new FixedBytes(HashedBytes.stringToBytes(StringDecoder.decode(""))),
    };
}
