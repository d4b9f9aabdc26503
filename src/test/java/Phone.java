import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Drives MagicInfo in MicroEmulator as a phone user does, against the stand-in server. */
class Phone {

    static InfoServer server;
    static MagicInfo app;
    static String serverUrl;

    /** Starts MagicInfo again as the host does, with its record store kept but pointed at serverUrl in plain texts; returns on the splash. */
    static MagicInfo launch() throws Exception {
        if (server == null) {
            server = new InfoServer(0);
            serverUrl = "http://localhost:" + server.port() + "/e/";
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MagicInfo"});
            waitForNewApp();
        }
        app.recordStore.put("magicServer", serverUrl);
        app.recordStore.put("ntv", "1");
        app.recordStore.save();
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(MIDletBridge.getMicroEmulator(), MagicInfo.class, MIDletBridge.getMIDletAccess());
        waitForNewApp();
        return app;
    }

    private static void waitForNewApp() throws InterruptedException {
        MagicInfo before = app;
        for (int i = 0; i < 200 && (app == before || app.display == null || screen() == null); i++) {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() instanceof MagicInfo) {
                app = (MagicInfo) MIDletBridge.getCurrentMIDlet();
            }
        }
    }

    /** Starts MagicInfo and skips the splash with a key, as a user may. */
    static MagicInfo start() throws Exception {
        launch();
        final FullScreenHandler splash = (FullScreenHandler) screen();
        onEventThread(new Runnable() {
            public void run() {
                splash.keyPressed(0);
            }
        });
        waitFor("InfoApp 1.1.8");
        return app;
    }

    /** Starts MagicInfo pointed at the stand-in, with these SMS settings saved. */
    static MagicInfo startWithSms(String user, String password, int service) throws Exception {
        start();
        pick(6);
        press("Cai dat");
        type("User Name: ", user);
        type("Password:", password);
        choose(2, service);
        press("Luu");
        waitFor("Gui tin nhan mien phi");
        return app;
    }

    static Displayable screen() {
        return app.display.getCurrent();
    }

    /** Waits until the current screen has this title (any screen, for null) and returns it. */
    static Displayable waitFor(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable current = screen();
            if (current != null && (title == null || title.equals(current.getTitle()))) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen " + title + ", still on " + (screen() == null ? null : screen().getTitle()));
    }

    /** Runs an action on the event thread and returns once it, and the screens that it asked for, have run. */
    static void onEventThread(Runnable action) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        app.display.callSerially(action);
        app.display.callSerially(new Runnable() {
            public void run() {
                app.display.callSerially(new Runnable() {
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        // a destroyed app's events are never run
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() == app; i++) {
        }
    }

    /** Fires the command with this label that the current screen carries, through its listener. */
    static void press(String label) throws Exception {
        final Displayable current = screen();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(current)) {
            if (((Command) command).getLabel().equals(label)) {
                fire((Command) command, current);
                return;
            }
        }
        throw new AssertionError(current.getTitle() + " carries no command " + label);
    }

    /** Picks an entry of the current list. */
    static void pick(int index) throws Exception {
        List list = (List) screen();
        list.setSelectedIndex(index, true);
        fire(List.SELECT_COMMAND, list);
    }

    private static void fire(final Command command, final Displayable current) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        final CommandListener target = (CommandListener) listener.invoke(current);
        onEventThread(new Runnable() {
            public void run() {
                target.commandAction(command, current);
            }
        });
    }

    /** Types into the text field with this label on the current form. */
    static void type(String label, String text) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        }
        throw new AssertionError(form.getTitle() + " has no field " + label);
    }

    /** Types a recipient and a text on the SMS screen and presses Gui. */
    static void send(String to, String text) throws Exception {
        type("Nguoi nhan: ", to);
        type("Tin nhan:", text);
        press("Gui");
    }

    /** Chooses an entry of the choice group that stands as this item on the current form. */
    static void choose(int item, int index) {
        ((ChoiceGroup) ((Form) screen()).get(item)).setSelectedIndex(index, true);
    }

    /** Waits for the result screen and returns its text. */
    static String result() throws InterruptedException {
        waitFor("Ket qua");
        return app.resultText.getText();
    }
}
