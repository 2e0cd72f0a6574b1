/*
 * Stand-in for the mobile payment gateway that the in-app card screen (MobilePaymentGatewayActivity)
 * talks to: token info, saved cards, dynamic password and pay under <endpoint>/mpg/. Not the
 * real gateway. A card session is opened in memory by open(...) when the billing stand-in
 * (GatewayRoutes) answers a card payment; every answer is computed from the request and these sessions.
 * Nothing is ever paid: pay only issues a session identifier.
 */
package com.quareto.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MpgRoutes {
    private MpgRoutes() {}

    private static final long SESSION_MILLIS = 15 * 60 * 1000;

    private static final class Session {
        String authority, merchant, token, merchantToken, keyboardKey, transactionId;
        long amount, expiresAt;
    }

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final List<JsonObject> savedCards = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger counter = new AtomicInteger(1000);

    /** Opens the card session of a payment under the token its card-payment answer carries. */
    public static void open(String token, String authority, String merchant, long amount) {
        Session s = new Session();
        int n = counter.incrementAndGet();
        s.authority = authority;
        s.merchant = merchant;
        s.amount = amount;
        s.token = token;
        s.merchantToken = "MT" + n;
        s.keyboardKey = "KB" + n;
        s.transactionId = "TX-" + n;
        s.expiresAt = System.currentTimeMillis() + SESSION_MILLIS;
        sessions.put(token, s);
    }

    static void register() {
        StandInServer.route("/mpg/token/*", req -> {
            Session s = sessions.get(strip(req.path, "/mpg/token/"));
            if (s == null) return error(404, "token");
            JsonObject info = new JsonObject();
            JsonObject merchant = new JsonObject();
            merchant.addProperty("name", s.merchant);
            info.add("merchant", merchant);
            info.addProperty("transaction_id", s.transactionId);
            JsonObject psp = new JsonObject();
            psp.addProperty("logo", "https://cdn.paygate.example/logos/psp.png");
            info.add("psp", psp);
            info.addProperty("amount", s.amount);
            info.addProperty("merchant_token", s.merchantToken);
            info.addProperty("keyboard_key", s.keyboardKey);
            info.addProperty("remaining_time", Math.max(0, s.expiresAt - System.currentTimeMillis()));
            return data(info);
        });
        StandInServer.route("/mpg/cards/*", req -> {
            String authority = strip(req.path, "/mpg/cards/");
            if (sessions.values().stream().noneMatch(s -> s.authority.equals(authority))) return error(404, "authority");
            JsonArray cards = new JsonArray();
            synchronized (savedCards) { savedCards.forEach(cards::add); }
            JsonObject list = new JsonObject();
            list.add("data", cards);
            return data(list);
        });
        StandInServer.route("/mpg/otp.json", req -> {
            JsonObject body = JsonParser.parseString(req.body).getAsJsonObject();
            Session s = byMerchantToken(body.get("token").getAsString());
            boolean sent = s != null && luhn(body.get("pan").getAsString());
            return data(status(sent ? "1" : "0"));
        });
        StandInServer.route("/mpg/pay.json", req -> {
            JsonObject body = JsonParser.parseString(req.body).getAsJsonObject();
            Session s = byMerchantToken(body.get("merchant_token").getAsString());
            if (s == null || s.expiresAt < System.currentTimeMillis()) return error(400, "session");
            String pan = body.get("pan").getAsString();
            if (!luhn(pan)) return error(400, "pan");
            saveCard(pan, body.get("exp_month").getAsString(), body.get("exp_year").getAsString());
            String identifier = "SID-" + counter.incrementAndGet();
            JsonObject answer = new JsonObject();
            answer.addProperty("identifier", identifier);
            answer.addProperty("token", s.token);
            answer.addProperty("amount", s.amount);
            return data(answer);
        });
    }

    private static void saveCard(String pan, String month, String year) {
        synchronized (savedCards) {
            if (savedCards.stream().anyMatch(c -> c.get("pan").getAsString().equals(pan))) return;
            JsonObject card = new JsonObject();
            card.addProperty("pan", pan);
            card.addProperty("pan_mask", pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4));
            card.addProperty("expiration_month", month);
            card.addProperty("expiration_year", year);
            JsonObject bank = new JsonObject();
            bank.addProperty("persian_name", "Bank " + pan.substring(0, 6));
            bank.addProperty("icon", pan.substring(0, 6));
            card.add("bank", bank);
            savedCards.add(card);
        }
    }

    private static Session byMerchantToken(String merchantToken) {
        return sessions.values().stream().filter(s -> s.merchantToken.equals(merchantToken)).findFirst().orElse(null);
    }

    private static String strip(String path, String prefix) {
        return path.substring(prefix.length()).replaceAll("\\.json$", "");
    }

    private static boolean luhn(String pan) {
        if (!pan.matches("\\d{16,19}")) return false;
        int sum = 0;
        for (int i = pan.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = pan.charAt(i) - '0';
            if (k % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The gateway's envelope: the answer under "data", which the SDK's client unwraps. */
    private static StandInServer.Response data(JsonObject answer) {
        JsonObject root = new JsonObject();
        root.add("data", answer);
        return StandInServer.Response.json(root.toString());
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static StandInServer.Response error(int status, String what) {
        return StandInServer.Response.json(status,
                "{\"meta\":{\"error_type\":\"NOKTransaction\",\"error_message\":[\"invalid_" + what + "\"]}}");
    }
}
