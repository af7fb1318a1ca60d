package app.strings.codec;

// The strings of app.availability are hidden; the first commit holds no text for them.
// Nothing is decoded here: decode hands back what it is given.
public final class StringDecoder {
    public static String decode(String value) {
        return value;
    }
}
