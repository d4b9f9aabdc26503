/*
 * Checks that accented letters become UTF-8 %XX runs and that & = + % / are escaped while - _ . *
 * stay.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncoderTest {

    @Test
    public void encodesFormValuesAsUtf8() {
        assertEquals("Xin+ch%C3%A0o+b%E1%BA%A1n", Encoder.encode("Xin chào bạn"));
        assertEquals("a%26b%3Dc-_.*%2B%25%2F", Encoder.encode("a&b=c-_.*+%/"));
    }
}
