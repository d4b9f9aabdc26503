/*
 * Sends one form-encoded POST to url and shows the reply text on the midlet's result form. run
 * first puts up the connecting form with a status text in the chosen UI language, then calls post.
 * post keeps the reply's content type and Set-Cookie header in fields, where a subclass such as
 * ConnectTask can read them, and returns the body. Screen changes go through show, which queues
 * them with callSerially and drops them if the user has left the connecting form.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;

public class RequestTask implements Runnable {

    String url;
    String params;
    MagicInfo midlet;
    String contentType;
    String replyCookie;

    public RequestTask(String url, String params, MagicInfo midlet) {
        this.url = url;
        this.params = params;
        this.midlet = midlet;
    }

    public void run() {
        // accentedUi "0" selects the accented status text; any other value selects plain ASCII.
        if (midlet.accentedUi.equals("0")) {
            midlet.statusText = "\u0110ang g\u01b0\u0309i y\u00eau c\u00e2\u0300u...";
        } else {
            midlet.statusText = "Dang gui yeu cau...";
        }
        midlet.connectingText.setText(midlet.statusText);
        midlet.display.setCurrent(midlet.connectingForm);
        try {
            // The whole body is decoded as UTF-8; a network or decoding failure becomes an "Error:
            // ..." result instead.
            showResult(new String(post(), "UTF-8"));
        } catch (Exception ex) {
            showResult("Error: " + ex.toString());
        }
    }

    // sends params as a form body and returns the reply; its type and cookie are kept
    byte[] post() throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.openOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            contentType = connection.getType();
            replyCookie = connection.getHeaderField("Set-Cookie");
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            // Reads 512-byte chunks until read returns -1, so a reply without a length is still
            // read whole.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toByteArray();
        } finally {
            // Runs even when writing or reading throws, and the exception still reaches the
            // caller.
            connection.close();
        }
    }

    void showResult(String text) {
        midlet.resultText.setText(text);
        show(midlet.resultForm);
    }

    // after the screens already asked for; nothing is shown once Dung has left the connecting screen
    void show(final Displayable next) {
        midlet.display.callSerially(new Runnable() {
            public void run() {
                if (midlet.display.getCurrent() == midlet.connectingForm) {
                    // currentScreen is set here, when the form really becomes current, so it is
                    // never set for a captcha that was dropped.
                    if (next == midlet.captchaForm) {
                        midlet.currentScreen = "captcha";
                    }
                    midlet.display.setCurrent(next);
                }
            }
        });
    }
}
