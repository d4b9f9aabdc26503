/*
 * Sends one POST through the inherited post and routes the reply by its content type. A PNG reply
 * becomes a fresh captcha form with a text field and the midlet's send and back commands. Any
 * other reply is stored as the last SMS status, shown on the result screen and put at the head of
 * the last-notice text. A Set-Cookie header in the reply replaces the midlet's cookie and is kept
 * under "lastcookie". The store is then saved, and any failure of the request ends on the result
 * screen as "Error: ...".
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

public class ConnectTask extends RequestTask {

    public ConnectTask(String url, String params, MagicInfo midlet) {
        super(url, params, midlet);
    }

    public void run() {
        try {
            byte[] reply = post();
            // Only a reply that carries Set-Cookie replaces the cookie; a reply without one keeps
            // the previous session.
            if (replyCookie != null) {
                midlet.cookie = replyCookie;
                midlet.recordStore.put("lastcookie", replyCookie);
            }
            // startsWith rather than equals, so a type with parameters such as "image/png; x=y"
            // still counts; a null type falls to the text branch.
            if (contentType != null && contentType.startsWith("image/png")) {
                midlet.captchaImage = Image.createImage(reply, 0, reply.length);
                midlet.captchaField = new TextField("Captcha:", "", 10, TextField.ANY);
                midlet.captchaForm = new Form("Captcha");
                midlet.captchaForm.append(midlet.captchaImage);
                midlet.captchaForm.append(midlet.captchaField);
                midlet.captchaForm.addCommand(midlet.sendCommand);
                midlet.captchaForm.addCommand(midlet.backCommand);
                midlet.captchaForm.setCommandListener(midlet);
                // show marks currentScreen as "captcha" for this form, and only if the connecting
                // screen is still current.
                show(midlet.captchaForm);
            } else {
                midlet.lastSmsStatus = new String(reply, "UTF-8");
                midlet.recordStore.put("magicSMSlaststatus", midlet.lastSmsStatus);
                // accentedUi "0" selects the accented heading; any other value selects the plain
                // ASCII one.
                if (midlet.accentedUi.equals("0")) {
                    midlet.lastNoticeItem.setText(midlet.lastSmsStatus + "\nTin nh\u0103\u0301n g\u00e2\u0300n nh\u00e2\u0301t:\n" + midlet.lastSmsText);
                } else {
                    midlet.lastNoticeItem.setText(midlet.lastSmsStatus + "\nTin nhan gan nhat:\n" + midlet.lastSmsText);
                }
                showResult(midlet.lastSmsStatus);
            }
            // A failed save is swallowed here, so it cannot replace the result already shown with
            // an "Error: ..." screen.
            try {
                midlet.recordStore.save();
            } catch (RecordStoreException ex) {
            }
        } catch (Exception ex) {
            showResult("Error: " + ex.toString());
        }
    }
}
