/*
 * Drives the app through Phone to test the splash and menu, the saved settings, the recent-number
 * list, the about screen, cancelling a request and exit. start and startWithSms relaunch the app
 * with its record store kept. That lets a test save settings in one run and check in the next what
 * persistence brought back. backMenuAndStop points the app at a socket that accepts but never
 * answers, so the connecting screen stays up long enough to press "Dung".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MagicInfoTest {

    @Test
    public void startShowsSplashThenMainMenu() throws Exception {
        MagicInfo app = Phone.launch();
        // launch returns once any screen is current, which is the splash at first.
        assertTrue(Phone.screen() instanceof FullScreenHandler);
        List menu = (List) Phone.waitFor("InfoApp 1.1.8");
        assertEquals(9, menu.size());
        // The entry is in plain text because launch stores ntv "1".
        assertEquals("Thong tin", menu.getString(8));
        assertEquals("Main", app.currentScreen);
    }

    @Test
    public void smsSettingsAreKeptAfterRestart() throws Exception {
        // The settings are saved in one run and read back after start relaunches the app.
        Phone.startWithSms("binh", "matkhau", 2);
        Phone.start();
        Phone.pick(6);
        Form sms = (Form) Phone.waitFor("Gui tin nhan mien phi");
        // Service index 2 shows on the third item of the SMS form.
        assertEquals("SMS Xportal", ((javax.microedition.lcdui.StringItem) sms.get(2)).getText());
        Phone.press("Cai dat");
        Form setup = (Form) Phone.waitFor("Cai dat tai khoan");
        assertEquals("binh", ((TextField) setup.get(0)).getString());
        assertEquals("matkhau", ((TextField) setup.get(1)).getString());
        assertEquals(2, ((ChoiceGroup) setup.get(2)).getSelectedIndex());
    }

    @Test
    public void optionsSaveOtherServerAndLanguageMode() throws Exception {
        MagicInfo app = Phone.start();
        Phone.pick(7);
        Form options = (Form) Phone.waitFor("Tuy chon nang cao");
        ((ChoiceGroup) options.get(0)).setSelectedIndex(1, true);
        Phone.type("Other server: ", "http://localhost:1/e/");
        Phone.press("Luu");
        List menu = (List) Phone.waitFor("InfoApp 1.1.8");
        // The menu is rebuilt at once with accented labels.
        assertEquals("Th\u00f4ng tin", menu.getString(8));
        assertEquals("http://localhost:1/e/", app.recordStore.get("magicServer"));
        assertEquals("0", app.recordStore.get("ntv"));

        Phone.pick(7);
        options = (Form) Phone.waitFor("Tu\u0300y cho\u0323n n\u00e2ng cao");
        ChoiceGroup servers = (ChoiceGroup) options.get(1);
        // The typed server becomes a choice and is preselected when the form opens again.
        assertEquals("http://localhost:1/e/", servers.getString(servers.getSelectedIndex()));
        assertEquals(1, ((ChoiceGroup) options.get(0)).getSelectedIndex());
        ((ChoiceGroup) options.get(0)).setSelectedIndex(2, true);
        servers.setSelectedIndex(2, true);
        Phone.press("L\u01b0u");
        menu = (List) Phone.waitFor("InfoApp 1.1.8");
        assertEquals("Thong tin", menu.getString(8));
        assertEquals("http://infoapp.example/e/", app.recordStore.get("magicServer"));
    }

    @Test
    public void pickingRecentNumberFillsRecipient() throws Exception {
        Phone.startWithSms("", "", 2);
        // Two sends with empty texts to different numbers, each ending on the result screen.
        Phone.send("0901111111", "");
        Phone.result();
        Phone.press("Tro lai");
        Phone.send("0902222222", "");
        Phone.result();
        Phone.press("Tro lai");
        Phone.type("Nguoi nhan: ", "");
        Phone.press("So dung gan day");
        List numbers = (List) Phone.waitFor("Number:");
        // The newest number comes first.
        assertEquals("0902222222", numbers.getString(0));
        assertEquals("0901111111", numbers.getString(1));
        Phone.pick(1);
        Form sms = (Form) Phone.waitFor("Gui tin nhan mien phi");
        assertEquals("0901111111", ((TextField) sms.get(0)).getString());
    }

    @Test
    public void aboutShowsPicture() throws Exception {
        Phone.start();
        Phone.pick(8);
        Form about = (Form) Phone.waitFor("Thong tin ve phan mem");
        assertNotNull(((ImageItem) about.get(1)).getImage());
        Phone.press("Ve Menu");
        Phone.waitFor("InfoApp 1.1.8");
    }

    @Test
    public void backMenuAndStop() throws Exception {
        Phone.start();
        Phone.pick(3);
        List places = (List) Phone.waitFor("Chon dia danh:");
        Phone.pick(2);
        assertTrue(Phone.result().startsWith("H\u00e0 N\u1ed9i"));
        Phone.press("Tro lai");
        // "Tro lai" returns to the very same list object, not a rebuilt one.
        assertSame(places, Phone.waitFor("Chon dia danh:"));
        Phone.press("Ve Menu");
        Phone.waitFor("InfoApp 1.1.8");

        // Port 0 takes any free port; the 10-second timeout bounds accept if no request ever
        // arrives.
        ServerSocket silent = new ServerSocket(0);
        silent.setSoTimeout(10000);
        String stand = Phone.serverUrl;
        // Restored in finally, so later tests reach InfoServer again.
        Phone.serverUrl = "http://localhost:" + silent.getLocalPort() + "/e/";
        try {
            // start writes the swapped serverUrl into the store before the app reads it.
            Phone.start();
            Phone.pick(0);
            Form phonebook = (Form) Phone.waitFor("Danh ba VNPT");
            Phone.press("Tra");
            Socket request = silent.accept();
            Phone.waitFor("Dang ket noi");
            Phone.press("Dung");
            assertSame(phonebook, Phone.waitFor("Danh ba VNPT"));
            // Closing both sockets makes the pending request fail. Its "Error" result must not
            // cover the phonebook, because show only switches away from the connecting form.
            silent.close();
            request.close();
            Thread.sleep(500);
            assertSame(phonebook, Phone.screen());
        } finally {
            silent.close();
            Phone.serverUrl = stand;
        }
    }

    @Test
    public void exitLeavesTheApp() throws Exception {
        Phone.start();
        Phone.press("Thoat");
        // Polls at most 100 times 50 ms, that is 5 seconds, for the emulator to drop the MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MagicInfo; i++) {
            Thread.sleep(50);
        }
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof MagicInfo));
    }
}
