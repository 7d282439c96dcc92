// Stand-in for the game's web service: it answers under <root>/webapi what the app's tasks send,
// on 127.0.0.1, with its state in memory. Start it with
// java -cp target/classes webservice.GameWebService [port]; it prints its root, which the app
// takes from the system property webservice.root.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameWebService implements HttpHandler {

    private static class User {
        final String uid;
        String wallet = "";
        int balance;
        /** Newest first: satoshi, time, active, won. */
        final List<String[]> earned = new ArrayList<>();
        /** Newest first: satoshi, time, status. */
        final List<String[]> payedOut = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private int games;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        System.out.println(new GameWebService().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Starts on the given port (0: a free one) and returns the root to point the app at. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/webapi/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The operator's side: pays out the whole balance with the given status. */
    public synchronized void payOut(String email, boolean sent) {
        User user = users.get(email);
        user.payedOut.add(0, new String[]{String.valueOf(user.balance), now(), String.valueOf(sent)});
        user.balance = 0;
        for (String[] entry : user.earned) {
            entry[2] = "false";
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String reply = answer(exchange.getRequestURI().getPath().substring("/webapi/".length()), form);
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) {
        if (path.equals("TestConnection")) {
            return json("error", "false", "status", "0");
        }
        String email = form.get("email");
        User user = users.get(email);
        if (path.startsWith("game/")) {
            user = null;
            for (User known : users.values()) {
                if (known.uid.equals(form.get("uaid"))) {
                    user = known;
                }
            }
        }
        switch (path) {
            case "UserAuth/Login":
                if (email == null || email.isEmpty()) {
                    return error("3");
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) {
                    return error("2");
                }
                if (user == null) {
                    user = new User(String.valueOf(users.size() + 1));
                    users.put(email, user);
                }
                return json("error", "false", "uid", user.uid);
            case "UserAccountStatus":
                String wallet = form.get("wallet");
                if (user == null) {
                    return error("2");
                }
                if (wallet == null) {
                    return json("error", "false", "data", json("bit", user.wallet));
                }
                if (!wallet.matches("[A-Za-z0-9]{26,35}")) {
                    return error("3");
                }
                user.wallet = wallet;
                return json("error", "false");
            case "UserSatoshiFetch":
                return user == null ? error("1") : json("error", "false", "satoshi", String.valueOf(user.balance));
            case "UserMakeSatoshi":
                if (user == null) {
                    return json("error", "true");
                }
                user.balance += 250;
                user.earned.add(0, new String[]{"250", now(), "true", String.valueOf(form.get("won"))});
                return json("error", "false");
            case "game/BTT/GamePlayCheck":
                if (user == null) {
                    return error("1");
                }
                return json("error", "false", "data",
                        user.balance < 500 ? "[]" : "[" + json("game_id", String.valueOf(++games)) + "]");
            case "game/BTT/GameWinner":
                if (user == null) {
                    return error("1");
                }
                boolean won = "true".equals(form.get("won"));
                user.balance = Math.max(0, user.balance + (won ? 500 : -500));
                user.earned.add(0, new String[]{"500", now(), "true", String.valueOf(won)});
                return json("error", "false");
            case "UserEarnedSatoshiHistory":
                return user == null ? error("2") : history(user.earned, "satoshi", "time", "active", "won");
            case "UserPayedOutSatoshiHistory":
                return user == null ? error("1") : history(user.payedOut, "satoshi", "time", "status");
            default:
                return null;
        }
    }

    private static String history(List<String[]> entries, String... keys) {
        if (entries.isEmpty()) {
            return json("error", "false", "data", "null");
        }
        StringBuilder data = new StringBuilder();
        for (String[] entry : entries) {
            String[] pairs = new String[keys.length * 2];
            for (int i = 0; i < keys.length; i++) {
                pairs[2 * i] = keys[i];
                pairs[2 * i + 1] = entry[i];
            }
            data.append(data.length() == 0 ? "[" : ",").append(json(pairs));
        }
        return json("error", "false", "data", data.append("]").toString());
    }

    private static String error(String msg) {
        return json("error", "true", "msg", msg);
    }

    /** A JSON object of string values from key, value pairs. */
    private static String json(String... pairs) {
        StringBuilder object = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            object.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return object.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
