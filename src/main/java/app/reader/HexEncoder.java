/*
 * Lazily created single instance that turns a string into lowercase hex, two digits for each byte.
 */
package app.reader;

import java.util.Objects;

class HexEncoder
{
    private static HexEncoder instance = null; // instance of singleton class
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public String toHex(String input)
    {
        Objects.requireNonNull(input);

        // With no charset given, getBytes uses the platform default encoding. For example, "A"
        // gives byte 0x41, which becomes "41".
        byte[] bytes = input.getBytes();
        char[] chars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++)
        {
            // The high nibble comes first, and the mask with an unsigned shift keeps sign bits
            // out, so byte 0xAF yields 'a' and then 'f'.
            chars[2*i] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
            chars[2*i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }

        return new String(chars);
    }
    private HexEncoder()
    { }

    public static HexEncoder getInstance() {
        if(instance == null) {
            instance = new HexEncoder();
        }
        return instance;
    }
}
