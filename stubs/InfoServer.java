/*
 * Stand-in for the InfoApp server (and the Viettel Portal behind it), which can't be had.
 * A small HTTP server on the JDK's com.sun.net.httpserver that answers InfoApp's POST forms
 * on any path from the data in stubs/infoapp.properties. Every SMS it sends goes to its console
 * (the outbox), and so does every captcha code it draws.
 * Start it from the project's root: java stubs/InfoServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import javax.imageio.ImageIO;

public class InfoServer implements HttpHandler {

    final Properties data = new Properties();
    final Map<String, Integer> messagesLeft = new HashMap<>();
    final Map<String, String[]> sessions = new HashMap<>(); // cookie -> {captcha code, logged-in user}
    final Random random = new Random();
    final HttpServer server;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        InfoServer stub = new InfoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("InfoApp stand-in on http://localhost:" + stub.port() + "/e/");
    }

    public InfoServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/infoapp.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String reply;
        synchronized (this) {
            reply = "viettel".equals(form.get("service")) ? viettel(form, exchange) : answer(form);
        }
        if (reply != null) {
            send(exchange, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    String answer(Map<String, String> form) {
        String com = form.getOrDefault("com", "");
        switch (com) {
            case "danhba":
                return found("danhba." + form.get("matinh") + "." + form.get("somay"),
                        "Khong tim thay so " + form.get("somay") + " (ma vung " + form.get("matinh") + ")");
            case "tudien":
                String word = form.getOrDefault("word", "").trim();
                return word + ": " + found("tudien." + form.get("dict") + "." + word.toLowerCase(), "khong tim thay tu nay");
            case "dich":
                String passage = form.getOrDefault("word", "").trim();
                return found("dich." + form.get("dict") + "." + passage.toLowerCase(), "Khong co ban dich cho: " + passage);
            case "thoitiet":
                return found("thoitiet." + form.get("location"), "Khong co thong tin thoi tiet cho dia danh so " + form.get("location"));
            case "tygia":
                return found("tygia", "Chua co ty gia");
            case "truyenhinh":
                return found("truyenhinh." + form.get("kenh"), "Chua co lich phat song cua kenh so " + form.get("kenh"));
            case "sms":
                String user = form.getOrDefault("uname", "");
                if (!loggedIn("sms", user, form.get("upass"))) {
                    return "Sai ten dang nhap hoac mat khau";
                }
                if (form.get("destinationAddr") == null) {
                    return "Tai khoan " + user + " con " + messagesLeft.get("sms." + user) + " tin nhan";
                }
                return sendSms("sms." + user, form.get("destinationAddr"), form.get("message"));
            case "xportal":
                return sendSms(null, form.get("to"), form.get("mess"));
            default:
                return "Lenh khong hop le: " + com;
        }
    }

    String found(String key, String notFound) {
        return data.getProperty(key, notFound);
    }

    boolean loggedIn(String service, String user, String password) {
        String account = data.getProperty(service + "." + user);
        if (account == null || !account.split(",")[0].equals(password)) {
            return false;
        }
        messagesLeft.putIfAbsent(service + "." + user, Integer.valueOf(account.split(",")[1]));
        return true;
    }

    // account null: a service with no account and no limit
    String sendSms(String account, String to, String text) {
        if (account != null) {
            if (messagesLeft.get(account) <= 0) {
                return "Tai khoan da het tin nhan, chua gui den " + to;
            }
            messagesLeft.put(account, messagesLeft.get(account) - 1);
        }
        String service = account == null ? "xportal" : account.substring(0, account.indexOf('.'));
        System.out.println("OUTBOX [" + service + "] to " + to + ": " + text);
        return "Da gui den " + to + ": " + text + (account == null ? "" : "\nCon lai " + messagesLeft.get(account) + " tin nhan");
    }

    // the portal: an unknown cookie gets a session and a captcha; the right code with a good account logs it in
    String viettel(Map<String, String> form, HttpExchange exchange) throws IOException {
        String cookie = form.getOrDefault("cookies", "");
        String[] session = sessions.get(cookie);
        if (session == null) {
            cookie = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            session = new String[2];
            sessions.put(cookie, session);
        }
        String user = form.getOrDefault("username", "");
        if (session[1] == null) {
            if (session[0] == null || !session[0].equalsIgnoreCase(form.get("captcha"))) {
                session[0] = Integer.toString(10000 + random.nextInt(90000));
                System.out.println("CAPTCHA for session " + cookie + ": " + session[0]);
                exchange.getResponseHeaders().set("Set-Cookie", cookie);
                send(exchange, "image/png", captcha(session[0]));
                return null;
            }
            if (!loggedIn("viettel", user, form.get("password"))) {
                sessions.remove(cookie);
                exchange.getResponseHeaders().set("Set-Cookie", "0");
                return "Viettel Portal tu choi tai khoan " + user + ": sai ten dang nhap hoac mat khau";
            }
            session[1] = user;
            exchange.getResponseHeaders().set("Set-Cookie", cookie);
        }
        if ("check".equals(form.get("com"))) {
            return "Viettel Portal: tai khoan " + session[1] + " con " + messagesLeft.get("viettel." + session[1]) + " tin nhan";
        }
        return sendSms("viettel." + session[1], form.get("phone"), form.get("content"));
    }

    static byte[] captcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(80, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 24);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 18));
        g.drawString(code, 8, 19);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
