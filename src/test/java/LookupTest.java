import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LookupTest {

    @Test
    public void lookUpsShowWhatTheServerFound() throws Exception {
        Phone.start();
        Phone.pick(0);
        Phone.waitFor("Danh ba VNPT");
        Phone.type("Ma vung:", "4");
        Phone.type("So can tra: ", "38234567");
        Phone.press("Tra");
        assertEquals("Nguyễn Văn An, 12 Hàng Bài, Hoàn Kiếm, Hà Nội", Phone.result());
        Phone.press("Tro lai");
        Phone.type("So can tra: ", "39999999");
        Phone.press("Tra");
        assertEquals("Khong tim thay so 39999999 (ma vung 4)", Phone.result());
        Phone.press("Tro lai");
        Phone.press("Ve Menu");

        Phone.pick(1);
        Phone.waitFor("Tu dien");
        Phone.type("Tu can tra: ", "book");
        Phone.choose(1, 1);
        Phone.press("Tra");
        assertEquals("book: a written or printed work consisting of pages bound together", Phone.result());
        Phone.press("Tro lai");
        Phone.press("Ve Menu");

        Phone.pick(2);
        Phone.waitFor("Translater");
        Phone.type("Doan van can dich: ", "Good morning");
        Phone.choose(1, 1);
        Phone.press("Tra");
        assertEquals("Bonjour", Phone.result());
        Phone.press("Tro lai");
        Phone.press("Ve Menu");

        Phone.pick(3);
        Phone.waitFor("Chon dia danh:");
        Phone.pick(8);
        assertTrue(Phone.result().startsWith("TP HCM: "));
        Phone.press("Tro lai");
        Phone.press("Ve Menu");

        Phone.pick(4);
        assertTrue(Phone.result().startsWith("Vàng SJC: "));
        Phone.press("Tro lai");
        Phone.waitFor("InfoApp 1.1.8");

        Phone.pick(5);
        Phone.waitFor("Chon kenh:");
        Phone.pick(28);
        assertTrue(Phone.result().startsWith("HBO\n"));
    }
}
