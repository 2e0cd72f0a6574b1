/*
 * Stand-in for the payment gateway's billing service that the in-app payment SDK (com.zalrodor)
 * calls: payment request, checkout of an authority, card payment, contract (wallet) payment,
 * verification, coupon inquiry, payment-link products (details and authority), purchase history and
 * the receipt lookup of a tracing key. Not the real gateway: it keeps what it issued in memory and answers from it.
 * It answers UNPAID: no payment it knows of is ever paid, so verification fails and no receipt is
 * ever reported. Only a test may mark a payment paid, by code among the tests (GatewayPaidInTests).
 */
package com.quareto.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class GatewayRoutes {
    private GatewayRoutes() {}

    /** How long an authority can be paid, in seconds from its request. */
    private static final long LIFETIME_SECONDS = 15 * 60;
    private static final String CARD_GATEWAY_ENDPOINT = "https://next.paygate.example/mpg/";

    static final class Payment {
        String authority, merchantId, merchantName, description, tracingKey, productId, cardToken, transactionId, date;
        long amount, createdAt;
        boolean paid;
    }

    private static final class Product {
        String id, merchantName, description;
        long price;
        final Map<String, String> fields = new LinkedHashMap<>();   // field -> required | optional | hidden
        final Map<String, Long> coupons = new HashMap<>();          // code -> discount
    }

    static final Map<String, Payment> payments = new ConcurrentHashMap<>();
    private static final Map<String, Product> products = new ConcurrentHashMap<>();

    static void register() {
        Product pack = new Product();
        pack.id = "pack-35";
        pack.merchantName = "Spy";
        pack.description = "35000 credit";
        pack.price = 279999;
        pack.fields.put("name", "required");
        pack.fields.put("email", "optional");
        pack.fields.put("mobile", "required");
        pack.fields.put("description", "hidden");
        pack.coupons.put("OFF10", pack.price / 10);
        products.put(pack.id, pack);

        StandInServer.route("/pg/v4/payment/request.json", GatewayRoutes::request);
        StandInServer.route("/pg/v4/checkout/*", GatewayRoutes::checkout);
        StandInServer.route("/pg/v4/checkout/CouponInquiry.json", GatewayRoutes::coupon);
        StandInServer.route("/pg/v4/checkout/PurchaseHistory.json", GatewayRoutes::history);
        StandInServer.route("/pg/v4/card/pay.json", GatewayRoutes::cardPay);
        StandInServer.route("/pg/v4/card/verify.json", GatewayRoutes::cardVerify);
        StandInServer.route("/pg/v4/payment/verify.json", GatewayRoutes::verify);
        StandInServer.route("/api/v4/payLink/*", GatewayRoutes::payLink);
        StandInServer.route("/pg/v4/receipt/*", GatewayRoutes::receipt);
        StandInServer.route("/pg/StartPay/*", GatewayRoutes::contract);
    }

    // ---- payment request: a new authority for a well-formed request ----
    private static StandInServer.Response request(StandInServer.Request r) {
        JsonObject body = json(r.body);
        String merchantId = str(body, "merchant_id"), description = str(body, "description"), callback = str(body, "callback_url");
        long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
        if (merchantId == null || merchantId.length() != 36) return error(400, "ValidationException", "MerchantIdInvalid");
        if (amount <= 0) return error(400, "ValidationException", "AmountInvalid");
        if (description == null || description.isEmpty()) return error(400, "ValidationException", "DescriptionInvalid");
        if (callback == null || !callback.contains("://")) return error(400, "ValidationException", "CallbackUrlInvalid");
        Payment p = newPayment(merchantId, "Merchant " + merchantId.substring(0, 8), description, amount, null);
        JsonObject data = new JsonObject();
        data.addProperty("code", 100);
        data.addProperty("authority", p.authority);
        return data(data);
    }

    // ---- checkout of an authority: methods, merchant, amount, tracing key, time left ----
    private static StandInServer.Response checkout(StandInServer.Request r) {
        Payment p = live(between(r.path, "/pg/v4/checkout/", ".json"));
        if (p == null) return error(404, "TransactionInvalidSession", null);
        JsonArray methods = new JsonArray();
        methods.add(method("shetab", "available", "Bank card", "Pay with a Shetab bank card"));
        methods.add(method("ussd", "unavailable", "USSD", "Pay with a USSD code"));
        JsonObject merchant = new JsonObject();
        merchant.addProperty("title", p.merchantName);
        merchant.addProperty("name", p.merchantName);
        JsonObject data = new JsonObject();
        data.add("payment_methods", methods);
        data.add("merchant_info", merchant);
        data.addProperty("is_coupon_active", false);
        data.addProperty("amount", p.amount);
        data.addProperty("description", p.description);
        data.addProperty("tracing_key", p.tracingKey);
        data.addProperty("remaining_time", remaining(p));
        return data(data);
    }

    // ---- card payment: where the card form opens, with a card session token ----
    private static StandInServer.Response cardPay(StandInServer.Request r) {
        Payment p = live(str(json(r.body), "authority"));
        if (p == null) return error(404, "TransactionInvalidSession", null);
        p.cardToken = UUID.randomUUID().toString();
        MpgRoutes.open(p.cardToken, p.authority, p.merchantName, p.amount);
        String packageName = r.header("app-package");
        JsonObject params = new JsonObject();
        params.addProperty("token", p.cardToken);
        params.addProperty("params", Base64.getEncoder().encodeToString(
                ("{\"endpoint\":\"" + CARD_GATEWAY_ENDPOINT + "\"}").getBytes(StandardCharsets.UTF_8)));
        params.addProperty("harim", Integer.toHexString(p.cardToken.hashCode()));
        JsonObject data = new JsonObject();
        // An app that names its package opens the in-app gateway; anything else the web page.
        data.addProperty("endpoint", packageName == null || packageName.isEmpty()
                ? "https://gateway.example/pg/StartPay/" + p.authority : "zmpg://mpg");
        data.add("params", params);
        return data(data);
    }

    // ---- verification: a receipt for a paid payment; an unpaid one is NOK (302) ----
    private static StandInServer.Response cardVerify(StandInServer.Request r) {
        String token = str(json(r.body), "token");
        for (Payment p : payments.values())
            if (token != null && token.equals(p.cardToken)) return verified(p);
        return error(404, "TransactionInvalidSession", null);
    }

    private static StandInServer.Response verify(StandInServer.Request r) {
        JsonObject body = json(r.body);
        Payment p = payments.get(String.valueOf(str(body, "authority")));
        if (p == null || !p.merchantId.equals(str(body, "merchant_id"))) return error(404, "TransactionInvalidSession", null);
        return verified(p);
    }

    private static StandInServer.Response verified(Payment p) {
        if (!p.paid) return new StandInServer.Response(302, "text/plain; charset=utf-8", "The payment was not made.");
        return data(receipt(p));
    }

    // ---- contract (wallet) payment: its authority and verification callback; the callback verifies ----
    private static StandInServer.Response contract(StandInServer.Request r) {
        String[] parts = r.path.substring("/pg/StartPay/".length()).split("/");
        Payment p = live(parts[0]);
        if (p == null || parts.length < 2 || !parts[1].equals("Zpl")) return error(404, "TransactionInvalidSession", null);
        if (parts.length > 2) return verified(p);
        JsonObject data = new JsonObject();
        data.addProperty("authority", p.authority);
        data.addProperty("callback_url", "https://payment.paygate.example/pg/StartPay/" + p.authority + "/Zpl/verify");
        return data(data);
    }

    // ---- receipt of a tracing key, once the payment is paid ----
    private static StandInServer.Response receipt(StandInServer.Request r) {
        String key = between(r.path, "/pg/v4/receipt/", ".json");
        for (Payment p : payments.values())
            if (p.tracingKey.equals(key) && p.paid) return data(receipt(p));
        return error(404, "ReceiptNotFound", null);
    }

    // ---- coupons of a product ----
    private static StandInServer.Response coupon(StandInServer.Request r) {
        JsonObject body = json(r.body);
        Product product = products.get(String.valueOf(str(body, "product_id")));
        Long discount = product == null ? null : product.coupons.get(String.valueOf(str(body, "code")));
        if (discount == null) return error(404, "CouponInvalid", null);
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 100);
        meta.addProperty("discount_amount", discount);
        JsonObject root = new JsonObject();
        root.add("meta", meta);
        return StandInServer.Response.json(root.toString());
    }

    // ---- payment-link products: GET details, POST the buyer's fields for an authority ----
    private static StandInServer.Response payLink(StandInServer.Request r) {
        Product product = products.get(between(r.path, "/api/v4/payLink/", ".json"));
        if (product == null) return error(404, "ProductNotFound", null);
        if ("POST".equals(r.method)) {
            JsonObject body = json(r.body);
            for (Map.Entry<String, String> f : product.fields.entrySet()) {
                String value = str(body, f.getKey());
                if (f.getValue().equals("required") && (value == null || value.isEmpty() || value.equals("null")))
                    return error(400, "ValidationException", f.getKey() + "Required");
            }
            long discount = 0;
            String code = str(body, "coupon");
            if (code != null) {
                Long d = product.coupons.get(code);
                if (d == null) return error(400, "ValidationException", "CouponInvalid");
                discount = d;
            }
            Payment p = newPayment("payLink-" + product.id, product.merchantName, product.description, product.price - discount, product.id);
            JsonObject data = new JsonObject();
            data.addProperty("authority", p.authority);
            return data(data);
        }
        JsonObject merchant = new JsonObject();
        merchant.addProperty("name", product.merchantName);
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> f : product.fields.entrySet()) {
            JsonObject field = new JsonObject();
            field.addProperty("status", f.getValue());
            field.addProperty("placeholder", f.getKey());
            fields.add(f.getKey(), field);
        }
        JsonObject data = new JsonObject();
        data.addProperty("sku_id", product.id);
        data.addProperty("price", product.price);
        data.add("merchant", merchant);
        data.addProperty("description", product.description);
        data.add("require_field", fields);
        return data(data);
    }

    // ---- purchase history of a product: its paid payments ----
    private static StandInServer.Response history(StandInServer.Request r) {
        String productId = str(json(r.body), "product_id");
        JsonArray list = new JsonArray();
        for (Payment p : payments.values()) {
            if (!p.paid || productId == null || !productId.equals(p.productId)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("product_id", p.productId);
            item.addProperty("authority", p.authority);
            item.addProperty("amount", p.amount);
            item.addProperty("date", p.date);
            list.add(item);
        }
        return data(list);
    }

    // ---- helpers ----
    private static Payment newPayment(String merchantId, String merchantName, String description, long amount, String productId) {
        Payment p = new Payment();
        p.authority = UUID.randomUUID().toString();   // 36 characters
        p.tracingKey = UUID.randomUUID().toString().replace("-", "");
        p.merchantId = merchantId;
        p.merchantName = merchantName;
        p.description = description;
        p.amount = amount;
        p.productId = productId;
        p.createdAt = System.currentTimeMillis();
        payments.put(p.authority, p);
        return p;
    }

    /** The payment of an authority while it can still be paid, else null. */
    private static Payment live(String authority) {
        Payment p = authority == null ? null : payments.get(authority);
        return p == null || remaining(p) <= 0 ? null : p;
    }

    private static long remaining(Payment p) {
        return LIFETIME_SECONDS - (System.currentTimeMillis() - p.createdAt) / 1000;
    }

    private static JsonObject receipt(Payment p) {
        JsonObject receipt = new JsonObject();
        receipt.addProperty("status", "OK");
        receipt.addProperty("description", p.description);
        receipt.addProperty("amount", p.amount);
        receipt.addProperty("transaction_id", p.transactionId);
        receipt.addProperty("date", p.date);
        return receipt;
    }

    private static JsonObject method(String provider, String status, String title, String description) {
        JsonObject m = new JsonObject();
        m.addProperty("provider", provider);
        m.addProperty("status", status);
        m.addProperty("title", title);
        m.addProperty("description", description);
        m.addProperty("icon", "https://cdn.zalrodor.com/sdk/assets/images/" + provider + ".png");
        return m;
    }

    static StandInServer.Response data(JsonElement data) {
        JsonObject root = new JsonObject();
        root.add("data", data);
        return StandInServer.Response.json(root.toString());
    }

    /** The error body the SDK reads: {"meta":{"error_type":..,"error_message":[..] or null}}. */
    private static StandInServer.Response error(int status, String type, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("error_type", type);
        if (message == null) meta.add("error_message", JsonNull.INSTANCE);
        else {
            JsonArray messages = new JsonArray();
            messages.add(message);
            meta.add("error_message", messages);
        }
        JsonObject root = new JsonObject();
        root.add("meta", meta);
        return StandInServer.Response.json(status, root.toString());
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String between(String path, String prefix, String suffix) {
        String rest = path.substring(prefix.length());
        return rest.endsWith(suffix) ? rest.substring(0, rest.length() - suffix.length()) : rest;
    }
}
