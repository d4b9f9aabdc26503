/*
 * Tests SMS sending and account checks for the three services picked by index in the settings.
 * Index 0 is an account with a message count, index 1 answers with a captcha image until the right
 * code comes back, and index 2 has no account. answerCaptcha reads the code from the server's
 * session table, keyed by the cookie the app received. It therefore works only while app.cookie
 * names that session.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;

public class SmsTest {

    @Test
    public void infoAppSmsSendKeepsNumberAndText() throws Exception {
        MagicInfo app = Phone.startWithSms("binh", "matkhau", 0);
        // The & checks the app's encoding; the server splits the form on &.
        Phone.send("0905123456", "chao ban & hen gap lai");
        assertTrue(Phone.result().startsWith("Da gui den 0905123456: chao ban & hen gap lai\nCon lai "));
        // The recipient becomes recent number near1, and the whole message is kept as lastsms.
        assertEquals("0905123456", app.recordStore.get("near1"));
        assertEquals("Gui den:[0905123456]\nNoi dung:\nchao ban & hen gap lai", app.recordStore.get("lastsms"));
    }

    @Test
    public void shortRecipientGivesErrorScreen() throws Exception {
        Phone.startWithSms("binh", "matkhau", 0);
        // A two-digit recipient gets a screen titled "Error" rather than a result; its "Tro lai"
        // returns to the SMS form.
        Phone.send("12", "");
        Phone.waitFor("Error");
        Phone.press("Tro lai");
        Phone.waitFor("Gui tin nhan mien phi");
    }

    @Test
    public void infoAppAccountCheckAnswersStateOrRefuses() throws Exception {
        Phone.startWithSms("binh", "matkhau", 0);
        Phone.press("Kiem tra tai khoan");
        assertTrue(Phone.result().startsWith("Tai khoan binh con "));
        // A relaunch with a wrong password must get the refusal text instead of a count.
        Phone.startWithSms("binh", "sai", 0);
        Phone.press("Kiem tra tai khoan");
        assertEquals("Sai ten dang nhap hoac mat khau", Phone.result());
    }

    @Test
    public void xportalSends() throws Exception {
        Phone.startWithSms("", "", 2);
        // The comma, + and = must survive encoding and the server's decoding unchanged.
        Phone.send("0987654321", "hen gap lai, 1+1=2");
        assertEquals("Da gui den 0987654321: hen gap lai, 1+1=2", Phone.result());
    }

    /** Types the code that the stand-in drew for the app's session into the captcha screen and sends it. */
    private static void answerCaptcha(MagicInfo app, String prefix) throws Exception {
        Form captcha = (Form) Phone.waitFor("Captcha");
        assertNotNull(((ImageItem) captcha.get(0)).getImage());
        assertEquals("captcha", app.currentScreen);
        // sessions maps a cookie to {code, logged-in user}; the prefix lets a caller send a wrong
        // code on purpose.
        Phone.type("Captcha:", prefix + Phone.server.sessions.get(app.cookie)[0]);
        Phone.press("Gui");
    }

    @Test
    public void viettelSendThroughCaptcha() throws Exception {
        MagicInfo app = Phone.startWithSms("0912345678", "vtpass", 1);
        // Accented letters with & and = check UTF-8 form encoding through the captcha round trip.
        Phone.send("0987000111", "Chào bạn & hẹn gặp = vui");
        answerCaptcha(app, "");
        String status = Phone.result();
        assertTrue(status.startsWith("Da gui den 0987000111: Chào bạn & hẹn gặp = vui\n"));
        // The status also heads the last-notice text on the SMS form.
        assertTrue(app.lastNoticeItem.getText().startsWith(status));
        // The cookie from the captcha reply was stored under "lastcookie".
        assertEquals(app.cookie, app.recordStore.get("lastcookie"));
        Phone.press("Tro lai");
        Phone.waitFor("Gui tin nhan mien phi");

        // After a relaunch, the fourth item of the SMS form shows the status, the plain heading
        // and the last message, all read back from the record store.
        Phone.start();
        Phone.pick(6);
        Form sms = (Form) Phone.waitFor("Gui tin nhan mien phi");
        assertEquals(status + "\nTin nhan gan nhat:\nGui den:[0987000111]\nNoi dung:\nChào bạn & hẹn gặp = vui",
                ((StringItem) sms.get(3)).getText());
    }

    @Test
    public void viettelWrongCodeGetsNewCaptcha() throws Exception {
        MagicInfo app = Phone.startWithSms("0912345678", "vtpass", 1);
        Phone.send("0987000111", "");
        // A wrong code makes the server draw a new code for the same session and send another
        // captcha; the right code then sends.
        answerCaptcha(app, "x");
        answerCaptcha(app, "");
        assertTrue(Phone.result().startsWith("Da gui den 0987000111"));
    }

    @Test
    public void viettelRefusedAccountSendsNothingUntilSettingsSaved() throws Exception {
        MagicInfo app = Phone.startWithSms("0912345678", "sai", 1);
        Phone.send("0987000111", "");
        answerCaptcha(app, "");
        assertTrue(Phone.result().startsWith("Viettel Portal tu choi tai khoan 0912345678"));
        // A refused login drops the session and answers with cookie "0", which the app keeps.
        assertEquals("0", app.cookie);
        Phone.press("Tro lai");
        Displayable sms = Phone.waitFor("Gui tin nhan mien phi");
        // With cookie "0", "Gui" sends nothing and the SMS form stays current.
        Phone.press("Gui");
        assertSame(sms, Phone.screen());

        Phone.press("Cai dat");
        Phone.waitFor("Cai dat tai khoan");
        // Saving the settings again lets the next send start a new captcha round.
        Phone.press("Luu");
        Phone.waitFor("Gui tin nhan mien phi");
        Phone.send("0987000111", "");
        Phone.waitFor("Captcha");
    }

    @Test
    public void viettelCheckInLoggedInSession() throws Exception {
        MagicInfo app = Phone.startWithSms("0912345678", "vtpass", 1);
        // The first check needs a captcha; the second reuses the logged-in session and answers at
        // once.
        Phone.press("Kiem tra tai khoan");
        answerCaptcha(app, "");
        assertTrue(Phone.result().startsWith("Viettel Portal: tai khoan 0912345678 con "));
        Phone.press("Tro lai");
        Phone.waitFor("Gui tin nhan mien phi");
        Phone.press("Kiem tra tai khoan");
        assertTrue(Phone.result().startsWith("Viettel Portal: tai khoan 0912345678 con "));
    }
}
