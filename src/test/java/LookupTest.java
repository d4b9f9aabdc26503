/*
 * Walks one started app through main-menu entries 0 to 5 in turn and checks the text each lookup
 * returns. Between lookups, "Tro lai" and "Ve Menu" bring it back to the main menu. The expected
 * texts depend on the data the server answers from, and on the menu order. search bundles the
 * pick, type, choose and press steps shared by the dictionary and translation lookups.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LookupTest {

    /** Looks a text up on a menu entry's form with its choice group set, and returns the result. */
    private static String search(int entry, String title, String field, String text, int choice) throws Exception {
        Phone.pick(entry);
        Phone.waitFor(title);
        Phone.type(field, text);
        Phone.choose(1, choice);
        Phone.press("Tra");
        return Phone.result();
    }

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
        // Only the number is retyped: the "ma vung 4" in the expected answer shows that the area
        // code typed before stayed on the form.
        Phone.type("So can tra: ", "39999999");
        Phone.press("Tra");
        assertEquals("Khong tim thay so 39999999 (ma vung 4)", Phone.result());
        Phone.press("Tro lai");
        Phone.press("Ve Menu");

        assertEquals("book: a written or printed work consisting of pages bound together",
                search(1, "Tu dien", "Tu can tra: ", "book", 1));
        Phone.press("Tro lai");
        Phone.press("Ve Menu");

        // The & in "Fish & chips" must be encoded by the app, or the server would cut the form
        // there.
        assertEquals("Poisson-frites", search(2, "Translater", "Doan van can dich: ", "Fish & chips", 1));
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
        // The exchange-rate entry has no list in between, so one "Tro lai" leads straight back to
        // the main menu.
        Phone.waitFor("InfoApp 1.1.8");

        Phone.pick(5);
        Phone.waitFor("Chon kenh:");
        Phone.pick(28);
        assertTrue(Phone.result().startsWith("HBO\n"));
    }
}
