/*
 * Stand-in for the merchant's server: the wallet service a caller's Contract names (a user's wallets,
 * a transfer from one for an authority) and the payment callback the gateway's deep link calls. Not
 * the real server: it holds them in memory. A transfer pays nothing; the gateway still answers unpaid.
 */
package com.quareto.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MerchantRoutes {
    private MerchantRoutes() {}

    /** Each user's wallets, opened on the first visit; transfers (authority -> wallet id); callbacks (authority -> status). */
    static final Map<String, JsonArray> wallets = new ConcurrentHashMap<>();
    static final Map<String, String> transfers = new ConcurrentHashMap<>(), callbacks = new ConcurrentHashMap<>();

    static void register() {
        // /wallets/<user>.json lists them; /wallets/<user>/transfer?wallet=<id>&authority=<authority> asks for a transfer
        StandInServer.route("/wallets/*", r -> {
            String[] path = r.path.substring("/wallets/".length()).replace(".json", "").split("/");
            JsonArray list = wallets.computeIfAbsent(path[0], user -> JsonParser.parseString("[{\"walletId\":1,\"name\":\"Toman\","
                    + "\"symbol\":\"T\",\"color\":\"#2E7D32\",\"balance\":0},{\"walletId\":2,\"name\":\"Gift\",\"symbol\":\"T\",\"color\":\"#1565C0\",\"balance\":0}]").getAsJsonArray());
            if (path.length == 1) return GatewayRoutes.data(list);
            for (JsonElement w : list)
                if (r.param("authority") != null && w.getAsJsonObject().get("walletId").getAsString().equals(r.param("wallet"))) {
                    transfers.put(r.param("authority"), r.param("wallet"));
                    return GatewayRoutes.data(w);
                }
            return StandInServer.Response.json(404, "{\"error\":\"no such wallet or authority\"}");
        });
        StandInServer.route("/", r -> {
            callbacks.put(String.valueOf(r.param("Authority")), String.valueOf(r.param("Status")));
            return StandInServer.Response.text("OK");
        });
    }
}
