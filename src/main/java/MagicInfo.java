/*
 * Runs a MIDP menu application that collects lookup inputs on phone screens, turns each into a
 * query string, and hands it with a server URL to background tasks. The constructor reads
 * settings, SMS credentials, recent recipient numbers and a cookie from a PreferenceStore, and
 * they are written back when the user saves or sends. buildUi creates the shared commands and
 * fixed screens from the accentedUi flag, and each show method builds a fresh screen, puts it on
 * the Display and records a tag in currentScreen. commandAction is the single listener: it matches
 * the command by identity and uses currentScreen to decide which fields to read, which query to
 * build and where Back or Stop leads. Requests go through startRequest or, for SMS type "1" and
 * the captcha reply, through startConnect, which first shows the connecting screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class MagicInfo extends MIDlet implements Runnable, CommandListener {

    /**
     * Appended after the version text on the about screen; nothing else in this class reads it.
     */
    String buildDate = "20100430";
    /**
     * Base URL for every request. It is loaded from "magicServer", falls back to defaultServerUrl,
     * and is replaced when the options screen is saved.
     */
    String serverUrl;
    /**
     * Query string for the next request. Each command branch overwrites it before calling
     * startRequest or startConnect, and the captcha branch reuses whatever the last send left
     * here.
     */
    private String requestParams;
    String statusText;
    private String smsUser;
    private String smsPassword;
    /**
     * Shown together with lastSmsText on the SMS form for type "1"; it defaults to "Nothing" when
     * no stored value exists.
     */
    String lastSmsStatus;
    /**
     * Selects the SMS route as a string: "0", "1" or "2". These match indices 0 to 2 of the setup
     * screen's service group, and the default is "1".
     */
    private String smsType;
    private String recipientNumber;
    // "0" shows texts with Vietnamese diacritics, "1" plain ASCII texts
    String accentedUi;
    private String defaultServerUrl = "http://infoapp.example/e/";
    /**
     * Tag of the screen the user is on, such as "Main", "sms", "captcha" or "option".
     * commandAction reads it to decide what each command means. Every show method except
     * showRecentNumbers and showError sets it after putting its screen up.
     */
    String currentScreen = null;
    /**
     * Second language flag, "0" or "1". Together with accentedUi it picks which of the three
     * language options showOptions preselects.
     */
    String bbMode;
    /**
     * The four most recent recipients, newest first, persisted as "near1" to "near4". A stored "0"
     * marks an empty slot.
     */
    private String recentNumber1;
    private String recentNumber2;
    private String recentNumber3;
    private String recentNumber4;
    String lastSmsText;
    /**
     * Session value appended as "&cookies=" on connect requests. It starts as savedCookie and is
     * reset to "" when the SMS settings are saved.
     */
    String cookie = null;
    private String savedCookie;
    private String captchaText;
    Display display = null;
    /**
     * Implicit list whose item order is the index order that commandAction switches on for the
     * main screen.
     */
    private List mainMenu = null;
    Form resultForm = null;
    /**
     * The screen most recently built by a show method. Back and Stop return to it on screens that
     * have no rule of their own.
     */
    private Form currentForm = null;
    Form connectingForm = null;
    Form captchaForm = null;
    /**
     * Shared by the recent numbers, weather and channel lists. List selections read whichever of
     * these was built last.
     */
    private List numberList = null;
    /**
     * Selectors reused by several screens: choiceGroup holds dictionary, translation or server
     * choices, and optionGroup holds service or language choices.
     */
    private ChoiceGroup choiceGroup = null;
    private ChoiceGroup optionGroup = null;
    /**
     * Persistent key/value settings. Each group of puts is followed by save so the values survive
     * a restart.
     */
    PreferenceStore recordStore = null;
    private Image channelIcon;
    private Image weatherIcon;
    private Image smsIcon;
    Image captchaImage;
    private Image locationIcon;
    private Image aboutIcon;
    private Image settingsIcon;
    private Image infoIcon;
    private Image translateIcon;
    private Image dictionaryIcon;
    private Image phonebookIcon;
    public StringItem resultText;
    public StringItem lastNoticeItem;
    public StringItem connectingText;
    /**
     * Reused per screen. inputField holds the recipient, search word, phone number, user name or
     * custom server; messageField holds the message, area code or password.
     */
    private TextField inputField = null;
    private TextField messageField = null;
    TextField captchaField = null;
    private Command checkAccountCommand;
    private Command recentNumbersCommand;
    private Command menuCommand;
    Command backCommand;
    private Command searchCommand;
    Command sendCommand;
    private Command stopCommand;
    private Command saveCommand;
    private Command settingsCommand;
    private Command exitCommand;
    private FullScreenHandler screenHandler;

    /**
     * Loads every stored setting and substitutes a default when a key is absent, so later code can
     * call equals on these strings without null checks. The cookie from the last run becomes the
     * current cookie. The icons are loaded before buildUi so that it can place them in the main
     * menu.
     */
    public MagicInfo() {
        try {
            recordStore = new PreferenceStore("preferences");
        } catch (RecordStoreException ex) {
        }
        serverUrl = recordStore.get("magicServer");
        if (serverUrl == null) {
            serverUrl = defaultServerUrl;
        }
        smsType = recordStore.get("SMStype");
        if (smsType == null) {
            smsType = "1";
        }
        smsUser = recordStore.get("magicSMSacc");
        if (smsUser == null) {
            smsUser = "";
        }
        smsPassword = recordStore.get("magicSMSpass");
        if (smsPassword == null) {
            smsPassword = "";
        }
        lastSmsStatus = recordStore.get("magicSMSlaststatus");
        if (lastSmsStatus == null) {
            lastSmsStatus = "Nothing";
        }
        accentedUi = recordStore.get("ntv");
        if (accentedUi == null) {
            accentedUi = "1";
        }
        bbMode = recordStore.get("isbb");
        if (bbMode == null) {
            bbMode = "0";
        }
        recentNumber1 = recordStore.get("near1");
        if (recentNumber1 == null) {
            recentNumber1 = "0";
        }
        recentNumber2 = recordStore.get("near2");
        if (recentNumber2 == null) {
            recentNumber2 = "0";
        }
        recentNumber3 = recordStore.get("near3");
        if (recentNumber3 == null) {
            recentNumber3 = "0";
        }
        recentNumber4 = recordStore.get("near4");
        if (recentNumber4 == null) {
            recentNumber4 = "0";
        }
        lastSmsText = recordStore.get("lastsms");
        if (lastSmsText == null) {
            lastSmsText = "Nothing";
        }
        savedCookie = recordStore.get("lastcookie");
        if (savedCookie == null) {
            savedCookie = "";
        }
        cookie = savedCookie;
        // Each icon loads in its own try, so one missing resource leaves only that field null and
        // the others still load.
        try {
            weatherIcon = Image.createImage("/icons/12X12cloud.png");
        } catch (Exception ex) {
        }
        try {
            channelIcon = Image.createImage("/icons/109.png");
        } catch (Exception ex) {
        }
        try {
            locationIcon = Image.createImage("/icons/139.png");
        } catch (Exception ex) {
        }
        try {
            aboutIcon = Image.createImage("/icons/IMGP8047.png");
        } catch (Exception ex) {
        }
        try {
            smsIcon = Image.createImage("/icons/64.png");
        } catch (Exception ex) {
        }
        try {
            settingsIcon = Image.createImage("/icons/83.png");
        } catch (Exception ex) {
        }
        try {
            infoIcon = Image.createImage("/icons/113.png");
        } catch (Exception ex) {
        }
        try {
            translateIcon = Image.createImage("/icons/3.png");
        } catch (Exception ex) {
        }
        try {
            dictionaryIcon = Image.createImage("/icons/1.png");
        } catch (Exception ex) {
        }
        try {
            phonebookIcon = Image.createImage("/icons/68.png");
        } catch (Exception ex) {
        }
        // Builds the commands and screens early; startApp builds them again before the Display is
        // first used.
        buildUi();
    }

    /**
     * Does its setup only on the first call, while display is still null; a resume after pauseApp
     * changes nothing and the current screen stays. The display and main menu go to a
     * FullScreenHandler, and currentScreen becomes "Main" so the first list selection reaches the
     * main menu switch.
     */
    public void startApp() {
        if (display == null) {
            buildUi();
            display = Display.getDisplay(this);
            screenHandler = new FullScreenHandler(display, mainMenu);
            screenHandler.setFullScreenMode(true);
            currentScreen = "Main";
        }
    }

    public void pauseApp() {
    }

    /**
     * Calls notifyDestroyed directly, so the exit command ends the MIDlet. Nothing is saved here;
     * each setting is saved at the point where it changes.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Creates the commands, main menu, connecting form and result form in the label set chosen by
     * accentedUi. It runs again after the options are saved, which replaces every command object.
     * Because commandAction compares commands by identity, screens built afterwards must use the
     * new objects.
     */
    private void buildUi() {

        if (accentedUi.equals("0")) {
            // Both label sets use the same Command types and priorities; only the text differs.
            menuCommand = new Command("V\u00ea\u0300 Menu", Command.EXIT, 5);
            backCommand = new Command("Tr\u01a1\u0309 la\u0323i", Command.EXIT, 5);
            searchCommand = new Command("Tra", Command.OK, 1);
            sendCommand = new Command("G\u01b0\u0309i", Command.OK, 1);
            stopCommand = new Command("D\u01b0\u0300ng", Command.EXIT, 1);
            saveCommand = new Command("L\u01b0u", Command.SCREEN, 1);
            settingsCommand = new Command("Ca\u0300i \u0111\u0103\u0323t", Command.OK, 4);
            exitCommand = new Command("Thoa\u0301t", Command.EXIT, 5);
            recentNumbersCommand = new Command("S\u00f4\u0301 du\u0300ng g\u00e2\u0300n \u0111\u00e2y", Command.SCREEN, 3);
            checkAccountCommand = new Command("Ki\u00ea\u0309m tra ta\u0300i khoa\u0309n", Command.SCREEN, 2);
        } else {
            menuCommand = new Command("Ve Menu", Command.EXIT, 5);
            backCommand = new Command("Tro lai", Command.EXIT, 5);
            searchCommand = new Command("Tra", Command.OK, 1);
            sendCommand = new Command("Gui", Command.OK, 1);
            stopCommand = new Command("Dung", Command.EXIT, 1);
            saveCommand = new Command("Luu", Command.SCREEN, 1);
            settingsCommand = new Command("Cai dat", Command.OK, 4);
            exitCommand = new Command("Thoat", Command.EXIT, 5);
            recentNumbersCommand = new Command("So dung gan day", Command.SCREEN, 3);
            checkAccountCommand = new Command("Kiem tra tai khoan", Command.SCREEN, 2);
        }
        // Item order must stay in step with the switch in commandAction: index 0 opens the phone
        // book and index 8 the about screen.
        mainMenu = new List("InfoApp 1.1.8", Choice.IMPLICIT);
        if (accentedUi.equals("0")) {
            mainMenu.append("Danh ba\u0323 VNPT", phonebookIcon);
            mainMenu.append("Tra t\u01b0\u0300 \u0111i\u00ea\u0309n", dictionaryIcon);
            mainMenu.append("Di\u0323ch \u0111oa\u0323n v\u0103n", translateIcon);
            mainMenu.append("Th\u00f4ng tin th\u01a1\u0300i ti\u00ea\u0301t", weatherIcon);
            mainMenu.append("Gia\u0301 Va\u0300ng/ Ty\u0309 gia\u0301", locationIcon);
            mainMenu.append("Li\u0323ch truy\u00ea\u0300n hi\u0300nh", channelIcon);
            mainMenu.append("InfoApp SMS", smsIcon);
            mainMenu.append("Tu\u0300y cho\u0323n", settingsIcon);
            mainMenu.append("Th\u00f4ng tin", infoIcon);
        } else {
            mainMenu.append("Danh ba VNPT", phonebookIcon);
            mainMenu.append("Tra tu dien", dictionaryIcon);
            mainMenu.append("Dich doan van", translateIcon);
            mainMenu.append("Thong tin thoi tiet", weatherIcon);
            mainMenu.append("Gia Vang/ Ty gia", locationIcon);
            mainMenu.append("Lich truyen hinh", channelIcon);
            mainMenu.append("InfoApp SMS", smsIcon);
            mainMenu.append("Tuy chon", settingsIcon);
            mainMenu.append("Thong tin", infoIcon);
        }
        mainMenu.addCommand(exitCommand);
        mainMenu.setCommandListener(this);
        if (accentedUi.equals("0")) {
            // startConnect shows connectingForm while a ConnectTask runs. Its Stop command leads
            // back according to currentScreen.
            connectingForm = new Form("\u0110ang k\u00ea\u0301t n\u00f4\u0301i");
            connectingText = new StringItem(null, "");
        } else {
            connectingForm = new Form("Dang ket noi");
            connectingText = new StringItem(null, "");
        }
        connectingForm.append(connectingText);
        connectingForm.addCommand(stopCommand);
        connectingForm.setCommandListener(this);
        if (accentedUi.equals("0")) {
            resultForm = new Form("K\u00ea\u0301t qua\u0309");
        } else {
            resultForm = new Form("Ket qua");
        }
        // resultForm carries only Back, whose target depends on currentScreen at the moment it is
        // pressed.
        resultText = new StringItem(null, null);
        resultForm.append(resultText);
        resultForm.addCommand(backCommand);
        resultForm.setCommandListener(this);
    }

    /**
     * Drops the per-screen references, shows the main menu and resets currentScreen to "Main" so
     * later list selections go to the menu switch.
     */
    private void showMain() {
        clearForms();
        display.setCurrent(mainMenu);
        currentScreen = "Main";
    }

    /**
     * Builds a new SMS form each time, so typed text is lost when the user leaves and comes back.
     * A label under the message field names the route for smsType, and the last-notice item is
     * added only for type "1".
     */
    private void showSms() {
        if (accentedUi.equals("0")) {
            currentForm = new Form("G\u01b0\u0309i tin nh\u0103\u0301n mi\u00ea\u0303n phi\u0301");
            // The recipient field is numeric, up to 20 characters; the message field takes up to
            // 130 characters of any kind.
            inputField = new TextField("Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n: ", "", 20, TextField.NUMERIC);
            messageField = new TextField("Tin nh\u0103\u0301n:", "", 130, TextField.ANY);
            lastNoticeItem = new StringItem("Th\u00f4ng ba\u0301o g\u00e2\u0300n nh\u00e2\u0301t:", lastSmsStatus + "\nTin nh\u0103\u0301n g\u00e2\u0300n nh\u00e2\u0301t:\n" + lastSmsText);
            optionGroup = new ChoiceGroup("Di\u0323ch vu\u0323:", ChoiceGroup.EXCLUSIVE);
        } else {
            currentForm = new Form("Gui tin nhan mien phi");
            inputField = new TextField("Nguoi nhan: ", "", 20, TextField.NUMERIC);
            messageField = new TextField("Tin nhan:", "", 130, TextField.ANY);
            lastNoticeItem = new StringItem("Thong bao gan nhat:", lastSmsStatus + "\nTin nhan gan nhat:\n" + lastSmsText);
        }
        currentForm.addCommand(menuCommand);
        currentForm.addCommand(settingsCommand);
        currentForm.addCommand(recentNumbersCommand);
        currentForm.addCommand(checkAccountCommand);
        currentForm.addCommand(sendCommand);
        currentForm.setCommandListener(this);
        currentForm.append(inputField);
        currentForm.append(messageField);
        if (smsType.equals("2")) {
            currentForm.append("SMS Xportal");
        }
        if (smsType.equals("1")) {
            currentForm.append("Viettel Portal");
            currentForm.append(lastNoticeItem);
        }
        if (smsType.equals("0")) {
            currentForm.append("InfoApp server");
        }
        display.setCurrent(currentForm);
        currentScreen = "sms";
    }

    /**
     * Lists only slots longer than one character, so the default "0" never appears; if all four
     * slots are "0" the list is empty. currentScreen stays "sms", which is how commandAction knows
     * that a selection here copies the number into the recipient field of currentForm.
     */
    private void showRecentNumbers() {
        numberList = new List("Number:", Choice.IMPLICIT);
        if (recentNumber1.length() > 1) {
            numberList.append(recentNumber1, locationIcon);
        }
        if (recentNumber2.length() > 1) {
            numberList.append(recentNumber2, locationIcon);
        }
        if (recentNumber3.length() > 1) {
            numberList.append(recentNumber3, locationIcon);
        }
        if (recentNumber4.length() > 1) {
            numberList.append(recentNumber4, locationIcon);
        }
        numberList.addCommand(backCommand);
        numberList.setCommandListener(this);
        display.setCurrent(numberList);
    }

    /**
     * Ignores an empty number. If the number already heads the list nothing moves; otherwise every
     * slot shifts down one and the oldest is dropped. Example: starting from A, B, C, D, sending E
     * gives E, A, B, C and sending A keeps A, B, C, D. Sending B gives B, A, B, C, because only
     * the first slot is compared.
     */
    private void saveRecentNumber(String number) {
        if (number.length() > 0) {
            if (number.equals(recentNumber1)) {
                recordStore.put("near1", number);
                recentNumber1 = number;
            } else {
                // Shifts from the bottom up so that each slot is copied before it is overwritten.
                recordStore.put("near4", recentNumber3);
                recentNumber4 = recentNumber3;
                recordStore.put("near3", recentNumber2);
                recentNumber3 = recentNumber2;
                recordStore.put("near2", recentNumber1);
                recentNumber2 = recentNumber1;
                recordStore.put("near1", number);
                recentNumber1 = number;
            }
            // A failing save is ignored; the in-memory values are already updated.
            try {
                recordStore.save();
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * Reads recipientNumber and the live messageField, so it must run while the SMS form that was
     * just sent is still in place. commandAction calls it right after starting the send.
     */
    private void saveLastSms() {
        lastSmsText = "Gui den:[" + recipientNumber + "]\nNoi dung:\n" + messageField.getString();
        recordStore.put("lastsms", lastSmsText);
        try {
            recordStore.save();
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Prefills the user name and password from memory and marks the service that matches smsType:
     * "0", "1" and "2" map to indices 0, 1 and 2. The save branch in commandAction reads the same
     * indices back.
     */
    private void showSmsSetup() {
        if (accentedUi.equals("0")) {
            currentForm = new Form("Ca\u0300i \u0111\u0103\u0323t ta\u0300i khoa\u0309n");
            inputField = new TextField("User Name: ", smsUser, 20, TextField.URL);
            messageField = new TextField("Password:", smsPassword, 20, TextField.PASSWORD);
            optionGroup = new ChoiceGroup("Di\u0323ch vu\u0323:", ChoiceGroup.EXCLUSIVE);
            optionGroup.append("InfoApp server", null);
            optionGroup.append("Viettel Portal", null);
            optionGroup.append("SMS Xportal (Kh\u00f4ng c\u00e2\u0300n ta\u0300i khoa\u0309n)", null);
            currentForm.addCommand(backCommand);
            currentForm.addCommand(saveCommand);
            currentForm.setCommandListener(this);
            currentForm.append(inputField);
            currentForm.append(messageField);
            currentForm.append(optionGroup);
            currentForm.append("cai nay` ko dung dc dau, muo'n dung thi` vao http://infoapp-home.example Chuc' ban lun zui zui =))");
        } else {
            currentForm = new Form("Cai dat tai khoan");
            inputField = new TextField("User Name: ", smsUser, 20, TextField.URL);
            messageField = new TextField("Password:", smsPassword, 20, TextField.PASSWORD);
            optionGroup = new ChoiceGroup("Dich vu:", ChoiceGroup.EXCLUSIVE);
            optionGroup.append("InfoApp server", null);
            optionGroup.append("Viettel Portal", null);
            optionGroup.append("SMS Xportal (Khong can tai khoan)", null);
            currentForm.addCommand(backCommand);
            currentForm.addCommand(saveCommand);
            currentForm.setCommandListener(this);
            currentForm.append(inputField);
            currentForm.append(messageField);
            currentForm.append(optionGroup);
            currentForm.append("Ban can co tai khoan tren Viettel Portal de co the su dung duoc chuc nang nay. Doc than hoi chuc pan lun zuj");
        }
        if (smsType.equals("2")) {
            optionGroup.setSelectedIndex(2, true);
        }
        if (smsType.equals("1")) {
            optionGroup.setSelectedIndex(1, true);
        }
        if (smsType.equals("0")) {
            optionGroup.setSelectedIndex(0, true);
        }
        display.setCurrent(currentForm);
        currentScreen = "setupsms";
    }

    /**
     * Shows the language group and a server group with five fixed URLs. The free-text server field
     * starts empty.
     */
    private void showOptions() {
        if (accentedUi.equals("0")) {
            currentForm = new Form("Tu\u0300y cho\u0323n n\u00e2ng cao");
            optionGroup = new ChoiceGroup("Ch\u00ea\u0301 \u0111\u00f4\u0323 ng\u00f4n ng\u01b0\u0303:", ChoiceGroup.EXCLUSIVE);
            optionGroup.append("Ti\u00ea\u0301ng Vi\u00ea\u0323t BlackBerry", null);
            optionGroup.append("Ti\u1ebfng Vi\u1ec7t", null);
            optionGroup.append("Tieng Viet", null);
        } else {
            currentForm = new Form("Tuy chon nang cao");
            optionGroup = new ChoiceGroup("Che do ngon ngu:", ChoiceGroup.EXCLUSIVE);
            optionGroup.append("Ti\u00ea\u0301ng Vi\u00ea\u0323t BlackBerry", null);
            optionGroup.append("Ti\u1ebfng Vi\u1ec7t", null);
            optionGroup.append("Tieng Viet", null);
        }
        choiceGroup = new ChoiceGroup("Server:", ChoiceGroup.EXCLUSIVE);
        choiceGroup.append("http://infoapp.example/c/", null);
        choiceGroup.append("http://infoapp.example/a/", null);
        choiceGroup.append("http://infoapp.example/e/", null);
        choiceGroup.append("http://infoapp.example/b/", null);
        choiceGroup.append("http://infoapp.example/d/", null);
        inputField = new TextField("Other server: ", "", 50, TextField.URL);
        // Example: a serverUrl equal to the second fixed entry selects index 1. Any URL outside
        // the five is appended as a sixth choice and selected at index 5, so the stored server is
        // always listed.
        if (serverUrl.equals("http://infoapp.example/a/")) {
            choiceGroup.setSelectedIndex(1, true);
        } else if (serverUrl.equals("http://infoapp.example/c/")) {
            choiceGroup.setSelectedIndex(0, true);
        } else if (serverUrl.equals("http://infoapp.example/e/")) {
            choiceGroup.setSelectedIndex(2, true);
        } else if (serverUrl.equals("http://infoapp.example/b/")) {
            choiceGroup.setSelectedIndex(3, true);
        } else if (serverUrl.equals("http://infoapp.example/d/")) {
            choiceGroup.setSelectedIndex(4, true);
        } else {
            choiceGroup.append(serverUrl, null);
            choiceGroup.setSelectedIndex(5, true);
        }
        // Language pairs: accentedUi "0" with bbMode "1" is index 0, "0" with "0" is index 1, and
        // "1" with "0" is index 2. The save branch maps them back the same way. The pair "1" with
        // "1" matches no branch here.
        if (accentedUi.equals("1") && bbMode.equals("0")) {
            optionGroup.setSelectedIndex(2, true);
        } else if (accentedUi.equals("0") && bbMode.equals("1")) {
            optionGroup.setSelectedIndex(0, true);
        } else if (accentedUi.equals("0") && bbMode.equals("0")) {
            optionGroup.setSelectedIndex(1, true);
        }
        currentForm.append(optionGroup);
        currentForm.addCommand(menuCommand);
        currentForm.addCommand(saveCommand);
        currentForm.setCommandListener(this);
        currentForm.append(choiceGroup);
        currentForm.append(inputField);
        currentForm.append("cai lai server khac dy");
        currentForm.append("Support: author@infoapp.example\nYahoo ID: infoapp_author");
        display.setCurrent(currentForm);
        currentScreen = "option";
    }

    /**
     * Shows the version with buildDate and the about icon; Menu is the only command offered.
     */
    private void showAbout() {
        if (accentedUi.equals("0")) {
            currentForm = new Form("Th\u00f4ng tin v\u00ea\u0300 ph\u00e2\u0300n m\u00ea\u0300m");
            currentForm.append("InfoApp 1.1.8 build " + buildDate);

        } else {
            currentForm = new Form("Thong tin ve phan mem");
            currentForm.append("InfoApp 1.1.8 build " + buildDate + "Chuong trinh tra cuu thong tin nhanh qua GPRS/3G\nSu dung Server trung gian de " +
                    "xu ly cac yeu cau va nhan ket qua, tiet kiem toi da luu luong GPRS/3G cho nguoi su dung\nTac gia: Le Van Binh- Chu Tich Hoi DOC THAN. Day" +
                    " la phan mem chung to toi co du fam chat,nang luc de lam chu tich\nCreated by author@infoapp.example\nQuang Ngai 06/2010");

        }
        currentForm.append(aboutIcon);
        currentForm.addCommand(menuCommand);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
        currentScreen = "about";
    }

    /**
     * The area code goes in messageField (5 digits) and the number in inputField (20 digits), and
     * they are appended in that order. The search branch sends both as typed, as somay and matinh.
     */
    private void showPhonebook() {
        clearForms();
        if (accentedUi.equals("0")) {
            currentForm = new Form("Danh ba\u0323 VNPT");
            inputField = new TextField("S\u00f4\u0301 c\u00e2\u0300n tra: ", "", 20, TextField.NUMERIC);
            messageField = new TextField("Ma\u0303 vu\u0300ng:", "", 5, TextField.NUMERIC);
            currentForm.addCommand(menuCommand);
            currentForm.addCommand(searchCommand);
            currentForm.setCommandListener(this);
            currentForm.append(messageField);
            currentForm.append(inputField);
            currentForm.append("Danh ba\u0323 l\u00e2\u0301y th\u00f4ng tin t\u01b0\u0300 CSDL cu\u0309a VNPT, chi ti\u00ea\u0301t tham kha\u0309o ta\u0323i http://infoapp-home.example/");
        } else {
            currentForm = new Form("Danh ba VNPT");
            inputField = new TextField("So can tra: ", "", 20, TextField.NUMERIC);
            messageField = new TextField("Ma vung:", "", 5, TextField.NUMERIC);
            currentForm.addCommand(menuCommand);
            currentForm.addCommand(searchCommand);
            currentForm.setCommandListener(this);
            currentForm.append(messageField);
            currentForm.append(inputField);
            currentForm.append("Danh ba lay thong tin tu CSDL cua VNPT, chi tiet tham khao tai http://infoapp-home.example/");

        }
        display.setCurrent(currentForm);
        currentScreen = "danhba";
    }

    /**
     * Sends the index of the selected dictionary, 0 to 2, as dict, so reordering the items changes
     * the request. The word is passed through Encoder.encode.
     */
    private void showDictionary() {
        clearForms();
        if (accentedUi.equals("0")) {
            choiceGroup = new ChoiceGroup("Ki\u00ea\u0309u t\u01b0\u0300 \u0111i\u00ea\u0309n:", ChoiceGroup.EXCLUSIVE);
            choiceGroup.append("Anh-Vi\u00ea\u0323t", null);
            choiceGroup.append("Anh-Anh", null);
            choiceGroup.append("Computing", null);
            currentForm = new Form("T\u01b0\u0300 \u0111i\u00ea\u0309n");
            inputField = new TextField("T\u01b0\u0300 c\u00e2\u0300n tra: ", "", 20, TextField.ANY);
            currentForm.addCommand(menuCommand);
            currentForm.addCommand(searchCommand);
            currentForm.setCommandListener(this);
            currentForm.append(inputField);
            currentForm.append(choiceGroup);
            currentForm.append("T\u01b0\u0300 \u0111i\u00ea\u0309n l\u00e2\u0301y d\u01b0\u0303 li\u00ea\u0323u t\u01b0\u0300 kho t\u01b0\u0300 \u0111i\u00ea\u0309n tr\u01b0\u0323c tuy\u00ea\u0301n VDICT, chi ti\u00ea\u0301t tham kha\u0309o ta\u0323i http://infoapp-home.example/");
        } else {
            choiceGroup = new ChoiceGroup("Kieu tu dien:", ChoiceGroup.EXCLUSIVE);
            choiceGroup.append("Anh-Viet", null);
            choiceGroup.append("Anh-Anh", null);
            choiceGroup.append("Computing", null);
            currentForm = new Form("Tu dien");
            inputField = new TextField("Tu can tra: ", "", 20, TextField.ANY);
            currentForm.addCommand(menuCommand);
            currentForm.addCommand(searchCommand);
            currentForm.setCommandListener(this);
            currentForm.append(inputField);
            currentForm.append(choiceGroup);
            currentForm.append("Tu dien lay du lieu tu kho tu dien truc tuyen VDICT, chi tiet tham khao tai http://infoapp-home.example/");
        }
        display.setCurrent(currentForm);
        currentScreen = "tudien";
    }

    /**
     * The text field allows 2000 characters. As with the dictionary, the selected index is sent as
     * dict and the text goes through Encoder.encode.
     */
    private void showTranslator() {
        clearForms();
        if (accentedUi.equals("0")) {
            choiceGroup = new ChoiceGroup("Di\u0323ch t\u01b0\u0300:", ChoiceGroup.EXCLUSIVE);
            choiceGroup.append("Anh -> Vi\u00ea\u0323t", null);
            choiceGroup.append("Anh -> Pha\u0301p", null);
            choiceGroup.append("Anh -> Y\u0301", null);
            currentForm = new Form("Translater");
            inputField = new TextField("\u0110oa\u0323n v\u0103n c\u00e2\u0300n di\u0323ch: ", "", 2000, TextField.ANY);
            currentForm.addCommand(menuCommand);
            currentForm.addCommand(searchCommand);
            currentForm.setCommandListener(this);
            currentForm.append(inputField);
            currentForm.append(choiceGroup);
            currentForm.append("L\u00e2\u0301y d\u01b0\u0303 li\u00ea\u0323u t\u01b0\u0300 Google Translate \u0111\u00ea\u0309 di\u0323ch m\u00f4\u0323t \u0111oa\u0323n v\u0103n ba\u0309n, chi ti\u00ea\u0301t tham kha\u0309o ta\u0323i http://infoapp-home.example/");
        } else {
            choiceGroup = new ChoiceGroup("Dich tu:", ChoiceGroup.EXCLUSIVE);
            choiceGroup.append("Anh -> Viet", null);
            choiceGroup.append("Anh -> Phap", null);
            choiceGroup.append("Anh -> Y", null);
            currentForm = new Form("Translater");
            inputField = new TextField("Doan van can dich: ", "", 2000, TextField.ANY);
            currentForm.addCommand(menuCommand);
            currentForm.addCommand(searchCommand);
            currentForm.setCommandListener(this);
            currentForm.append(inputField);
            currentForm.append(choiceGroup);
            currentForm.append("Lay du lieu tu Google Translate de dich mot doan van ban, chi tiet tham khao tai http://infoapp-home.example/");
        }
        display.setCurrent(currentForm);
        currentScreen = "dich";
    }

    /**
     * Only the selected index is sent as location, not the name, so the nine entries must keep
     * this order in both label sets.
     */
    private void showWeather() {
        clearForms();
        if (accentedUi.equals("0")) {
            numberList = new List("Cho\u0323n \u0111i\u0323a danh:", List.IMPLICIT);
            numberList.append("Vi\u00ea\u0323t Tri\u0300", weatherIcon);
            numberList.append("S\u01a1n La", weatherIcon);
            numberList.append("Ha\u0300 N\u00f4\u0323i", weatherIcon);
            numberList.append("Ha\u0309i Pho\u0300ng", weatherIcon);
            numberList.append("\u0110a\u0300 N\u0103\u0303ng", weatherIcon);
            numberList.append("Vinh", weatherIcon);
            numberList.append("Nha Trang", weatherIcon);
            numberList.append("Pleicu", weatherIcon);
            numberList.append("Tha\u0300nh ph\u00f4\u0301 HCM", weatherIcon);
        } else {
            numberList = new List("Chon dia danh:", List.IMPLICIT);
            numberList.append("Viet Tri", weatherIcon);
            numberList.append("Son La", weatherIcon);
            numberList.append("Ha Noi", weatherIcon);
            numberList.append("Hai Phong", weatherIcon);
            numberList.append("Da Nang", weatherIcon);
            numberList.append("Vinh", weatherIcon);
            numberList.append("Nha Trang", weatherIcon);
            numberList.append("Pleicu", weatherIcon);
            numberList.append("Thanh pho HCM", weatherIcon);
        }
        numberList.addCommand(menuCommand);
        numberList.setCommandListener(this);
        display.setCurrent(numberList);
        currentScreen = "thoitiet";
    }

    /**
     * Has no input screen: it sets the fixed query and the tag and starts the request at once. The
     * tag must be set first, because Back and Stop on "tygia" return to the main menu.
     */
    private void showExchangeRate() {
        clearForms();
        requestParams = "com=tygia";
        currentScreen = "tygia";
        startRequest(serverUrl);
    }

    /**
     * The channel names are the same in both label sets. The selected index, 0 to 30 for these 31
     * entries, is sent as kenh.
     */
    private void showTvChannels() {
        clearForms();
        if (accentedUi.equals("0")) {
            numberList = new List("Cho\u0323n k\u00eanh:", List.IMPLICIT);
        } else {
            numberList = new List("Chon kenh:", List.IMPLICIT);
        }
        numberList.append("VTV1", channelIcon);
        numberList.append("VTV2", channelIcon);
        numberList.append("VTV3", channelIcon);
        numberList.append("VTV6", channelIcon);
        numberList.append("VTV9", channelIcon);
        numberList.append("HTV1", channelIcon);
        numberList.append("HTV2", channelIcon);
        numberList.append("HTV3", channelIcon);
        numberList.append("HTV4", channelIcon);
        numberList.append("HTV7", channelIcon);
        numberList.append("HTV9", channelIcon);
        numberList.append("HanoiTV", channelIcon);
        numberList.append("VCTV3", channelIcon);
        numberList.append("VCTV7", channelIcon);
        numberList.append("VTC1", channelIcon);
        numberList.append("VTC2", channelIcon);
        numberList.append("VTC3", channelIcon);
        numberList.append("VTC7", channelIcon);
        numberList.append("VTC9", channelIcon);
        numberList.append("TVB8", channelIcon);
        numberList.append("Disney", channelIcon);
        numberList.append("CNN", channelIcon);
        numberList.append("Bloomberg", channelIcon);
        numberList.append("Star Movies", channelIcon);
        numberList.append("Arirang", channelIcon);
        numberList.append("Star World", channelIcon);
        numberList.append("Star Sport", channelIcon);
        numberList.append("ESPN", channelIcon);
        numberList.append("HBO", channelIcon);
        numberList.append("Cinemax", channelIcon);
        numberList.append("Boomerang", channelIcon);
        numberList.addCommand(menuCommand);
        numberList.setCommandListener(this);
        display.setCurrent(numberList);
        currentScreen = "truyenhinh";
    }

    /**
     * Clears the old screen references before building the SMS form, which showSms does not do by
     * itself.
     */
    private void openSmsMenu() {
        clearForms();
        showSms();
    }

    /**
     * Starts a RequestTask on a new thread with the current requestParams and returns without
     * waiting, so the display stays on the current screen. Because the string reference is handed
     * over at creation, a later reassignment of requestParams does not change a request already
     * started. If the user was on the captcha screen, the tag falls back to "sms".
     */
    private void startRequest(String url) {
        RequestTask req = new RequestTask(url, requestParams, this);
        Thread thread = new Thread(req);
        try {
            thread.start();
        } catch (Exception ex) {
            // A failure to start the thread is only printed to standard error; the user sees no
            // message.
            System.err.println("Error: " + ex.toString());
        }
        if (currentScreen.equals("captcha")) {
            currentScreen = "sms";
        }
    }

    /**
     * Shows connectingForm before starting the ConnectTask thread, so Stop is available while it
     * runs. The full parameter string comes in as an argument rather than from requestParams.
     */
    private void startConnect(String url, String params) {
        ConnectTask connect = new ConnectTask(url, params, this);
        display.setCurrent(connectingForm);
        Thread thread = new Thread(connect);
        try {
            thread.start();
        } catch (Exception ex) {
            System.err.println("Error: " + ex.toString());
        }
    }

    /**
     * Single listener for every screen. It tests the command by identity in a fixed order and then
     * uses currentScreen to pick the action. A command that matches none of these, such as a list
     * selection, falls into the last branch.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            destroyApp(true);
        } else if (command == menuCommand) {
            showMain();
        } else if (command == backCommand) {
            // Back from a result reached through the weather or channel list returns to that list
            // so the user can pick another entry.
            if (currentScreen.equals("thoitiet") | currentScreen.equals("truyenhinh")) {
                display.setCurrent(numberList);
            } else if (currentScreen.equals("tygia")) {
                showMain();
            } else if (currentScreen.equals("setupsms")) {
                // From SMS setup, Back rebuilds the SMS form instead of reusing currentForm, which
                // at that point is the setup form.
                showSms();
            } else if (currentScreen.equals("captcha")) {
                // From captcha, Back returns to currentForm and restores the "sms" tag.
                display.setCurrent(currentForm);
                currentScreen = "sms";
            } else {
                display.setCurrent(currentForm);
            }
        } else if (command == stopCommand) {
            if (currentScreen.equals("thoitiet") | currentScreen.equals("truyenhinh")) {
                display.setCurrent(numberList);
            } else if (currentScreen.equals("tygia")) {
                showMain();
            } else {
                display.setCurrent(currentForm);
            }
        } else if (command == searchCommand) {
            // The dictionary and translator pass the word through Encoder.encode. The phone book's
            // numeric fields go in as typed.
            if (currentScreen.equals("tudien")) {
                requestParams = "com=tudien&word=" + Encoder.encode(inputField.getString()) + "&dict=" + choiceGroup.getSelectedIndex();
            }
            if (currentScreen.equals("dich")) {
                requestParams = "com=dich&word=" + Encoder.encode(inputField.getString()) + "&dict=" + choiceGroup.getSelectedIndex();
            }
            if (currentScreen.equals("danhba")) {
                requestParams = "com=danhba&somay=" + inputField.getString() + "&matinh=" + messageField.getString();
            }
            startRequest(serverUrl);
        } else if (command == sendCommand) {
            if (currentScreen.equals("sms") && smsType.equals("0")) {
                if (inputField.size() > 2) {
                    recipientNumber = inputField.getString();
                    requestParams = "com=sms&uname=" + Encoder.encode(smsUser) + "&upass=" + Encoder.encode(smsPassword) + "&destinationAddr=" + recipientNumber + "&message=" + Encoder.encode(messageField.getString());
                    startRequest(serverUrl);
                    saveRecentNumber(recipientNumber);
                    saveLastSms();
                } else {
                    showError("Chua nhap So dien thoai nhan,ma doi gui.ngu ngu \n^0o.o0^\n");
                }
            }
            if (currentScreen.equals("sms") && smsType.equals("1")) {
                if (inputField.size() > 2) {
                    recipientNumber = inputField.getString();
                    requestParams = "&com=send&service=viettel&username=" + Encoder.encode(smsUser) + "&password=" + Encoder.encode(smsPassword) + "&phone=" + recipientNumber + "&content=" + Encoder.encode(messageField.getString());
                    // Type "1" goes through startConnect with the cookie appended. When cookie is
                    // "null" or "0", nothing is sent or saved and the screen does not change. An
                    // empty cookie still goes through, so the request ends in "&cookies=".
                    if (!cookie.equals(null) && !cookie.equals("null") && !cookie.equals("0")) {
                        startConnect(serverUrl, requestParams + "&cookies=" + cookie);
                        saveRecentNumber(recipientNumber);
                        saveLastSms();
                    }
                } else {
                    showError("Chua nhap So dien thoai nhan,ma doi gui.ngu ngu \n^0o.o0^\n");
                }
            }
            if (currentScreen.equals("sms") && smsType.equals("2")) {
                if (inputField.size() > 2) {
                    recipientNumber = inputField.getString();
                    requestParams = "com=xportal&to=" + recipientNumber + "&mess=" + Encoder.encode(messageField.getString());
                    startRequest(serverUrl);
                    saveRecentNumber(recipientNumber);
                    saveLastSms();
                } else {
                    showError("Chua nhap So dien thoai nhan,ma doi gui.ngu ngu \n^0o.o0^\n");
                }
            }
            // The captcha request repeats the parameters from the last send with the answer and
            // the cookie added. The field is cleared as soon as it is read, so a retry starts
            // empty.
            if (currentScreen.equals("captcha")) {
                captchaText = captchaField.getString();
                captchaField.setString("");
                if (!cookie.equals(null) && !cookie.equals("null") && !cookie.equals("0")) {
                    startConnect(serverUrl, requestParams + "&captcha=" + captchaText + "&cookies=" + cookie);
                }
            }
        } else if (command == checkAccountCommand) {
            // Account check sends only the credentials. It handles types "0" and "1"; type "2"
            // does nothing.
            if (currentScreen.equals("sms") && smsType.equals("0")) {
                requestParams = "com=sms&uname=" + Encoder.encode(smsUser) + "&upass=" + Encoder.encode(smsPassword);
                startRequest(serverUrl);
            }
            if (currentScreen.equals("sms") && smsType.equals("1")) {
                requestParams = "&com=check&service=viettel&username=" + Encoder.encode(smsUser) + "&password=" + Encoder.encode(smsPassword);
                if (!cookie.equals(null) && !cookie.equals("null") && !cookie.equals("0")) {
                    startConnect(serverUrl, requestParams + "&cookies=" + cookie);
                }
            }
        } else if (command == saveCommand) {
            // Stores both fields and the chosen service, then clears cookie so the next connect
            // request carries an empty one, and returns to a fresh SMS form.
            if (currentScreen.equals("setupsms")) {
                recordStore.put("magicSMSacc", inputField.getString());
                smsUser = inputField.getString();
                recordStore.put("magicSMSpass", messageField.getString());
                smsPassword = messageField.getString();
                if (optionGroup.getSelectedIndex() == 1) {
                    recordStore.put("SMStype", "1");
                    smsType = "1";
                } else if (optionGroup.getSelectedIndex() == 0) {
                    recordStore.put("SMStype", "0");
                    smsType = "0";
                } else if (optionGroup.getSelectedIndex() == 2) {
                    recordStore.put("SMStype", "2");
                    smsType = "2";
                }
                try {
                    recordStore.save();
                } catch (RecordStoreException ex) {
                }
                cookie = "";
                showSms();
                return;
            }
            if (currentScreen.equals("option")) {
                // An empty text field, or one equal to the current server, means the list choice
                // wins. Example: with the field empty and index 0 selected, the first fixed URL is
                // stored. Typing any other URL stores that URL instead, and showOptions will later
                // list it at index 5.
                if (inputField.getString().equals("") | inputField.getString().equals(serverUrl)) {
                    recordStore.put("magicServer", choiceGroup.getString(choiceGroup.getSelectedIndex()));
                    serverUrl = choiceGroup.getString(choiceGroup.getSelectedIndex());
                } else {
                    recordStore.put("magicServer", inputField.getString());

                    serverUrl = inputField.getString();
                }
                // Maps the three language choices back to the accentedUi and bbMode pair that
                // showOptions reads.
                if (optionGroup.getSelectedIndex() == 1) {
                    accentedUi = "0";
                    bbMode = "0";
                } else if (optionGroup.getSelectedIndex() == 2) {
                    accentedUi = "1";
                    bbMode = "0";
                } else if (optionGroup.getSelectedIndex() == 0) {
                    accentedUi = "0";
                    bbMode = "1";
                }
                recordStore.put("ntv", accentedUi);
                recordStore.put("isbb", bbMode);
                try {
                    recordStore.save();
                } catch (RecordStoreException ex) {
                }
                // Rebuilds the commands and fixed screens with the new labels before showing the
                // main menu.
                buildUi();
                showMain();
                return;
            }
        } else if (command == settingsCommand) {
            showSmsSetup();
        } else if (command == recentNumbersCommand) {
            showRecentNumbers();
        } else {
            // list selection on the current screen
            if (currentScreen.equals("sms")) {
                // Here the selection comes from the recent numbers list, because showRecentNumbers
                // leaves currentScreen at "sms".
                inputField.setString(numberList.getString(numberList.getSelectedIndex()));
                display.setCurrent(currentForm);
            }
            if (currentScreen.equals("thoitiet")) {
                // The list index is sent as it is; the weather and channel screens send only the
                // number.
                requestParams = "com=thoitiet&location=" + numberList.getSelectedIndex();
                startRequest(serverUrl);
            }
            if (currentScreen.equals("truyenhinh")) {
                requestParams = "com=truyenhinh&kenh=" + numberList.getSelectedIndex();
                startRequest(serverUrl);
            }
            if (currentScreen.equals("Main")) {
                // The cases follow the item order appended in buildUi.
                switch (mainMenu.getSelectedIndex()) {
                    case 0:
                        showPhonebook();
                        break;
                    case 1:
                        showDictionary();
                        break;
                    case 2:
                        showTranslator();
                        break;
                    case 3:
                        showWeather();
                        break;
                    case 4:
                        showExchangeRate();
                        break;
                    case 5:
                        showTvChannels();
                        break;
                    case 6:
                        openSmsMenu();
                        break;
                    case 7:
                        showOptions();
                        break;
                    case 8:
                        showAbout();
                        break;
                }
            }
        }
    }

    public void run() {
    }

    /**
     * Shows a one-off form with Back and leaves currentScreen as it was. Back from an SMS error
     * therefore reaches the default branch and returns to currentForm.
     */
    private void showError(String message) {
        Form form = new Form("Error");
        StringItem item = new StringItem("", message);
        form.append(item);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Drops references to the per-screen form, list and fields. The main menu, connecting form and
     * result form built by buildUi are kept.
     */
    private void clearForms() {
        currentForm = null;
        numberList = null;
        choiceGroup = null;
        optionGroup = null;
        inputField = null;
        messageField = null;
        captchaField = null;
    }
}
