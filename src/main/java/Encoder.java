/*
 * Percent-encodes text for a form body. The text is turned into UTF-8 bytes; letters, digits and -
 * _ . * stay, a space becomes +, and any other byte becomes %XX in uppercase hex.
 */
import java.io.UnsupportedEncodingException;

public class Encoder {

    private static final String HEX = "0123456789ABCDEF";

    public static String encode(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            bytes = text.getBytes();
        }
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension: byte -61 becomes 195, so b >> 4 is 12 and b & 15 is
            // 3, giving %C3.
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '*') {
                encoded.append((char) b);
            } else if (b == ' ') {
                encoded.append('+');
            } else {
                encoded.append('%');
                encoded.append(HEX.charAt(b >> 4));
                encoded.append(HEX.charAt(b & 15));
            }
        }
        return encoded.toString();
    }
}
