package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the FPX payment server (servers.payment; the platform module's PlatformApi), over
 * the accounts in Users. Code 0 is success. It sells gp.gem.60 (0.99), gp.gem.300 (4.99) and the
 * subscription gp.vip.month (9.99) as lproject.gem.60, lproject.gem.300 and lproject.vip.month.
 * <p>
 * POST /api/payment/product_list: data {products: [{product_id, amount, amount_fen, currency,
 * channel_product_id, product_type, price}]}.
 * POST /api/payment/create_order {account_id, product_id, extra_data, other_data, …}: data
 * {order_id} for a known product and account; else 120001 / 120002.
 * POST /api/payment/verify_order {order_id, verify_data: {purchase_data, data_signature}}: the
 * purchase must be of the order's store product and carry the order id; the order is delivered
 * once (data {order_id, product_id, extra_data, other_data}); an unknown order, another purchase
 * or a second verify answers 120003 / 120004 / 120005.
 * POST /api/payment/consume {order_id, transaction_id}: a delivered order is consumed; else 120003.
 * Settings: stub.payment.down=true answers 503 as a server that is down; stub.payment.verify_code
 * answers that code to every verify.
 */
final class PayStub {

    private static final String[][] PRODUCTS = {
            {"lproject.gem.60", "gp.gem.60", "0.99", "inapp"},
            {"lproject.gem.300", "gp.gem.300", "4.99", "inapp"},
            {"lproject.vip.month", "gp.vip.month", "9.99", "subs"},
    };

    private final StubServer server;
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicLong nextOrder = new AtomicLong(1);

    PayStub(StubServer server) {
        this.server = server;
        route("/api/payment/product_list", this::productList);
        route("/api/payment/create_order", this::createOrder);
        route("/api/payment/verify_order", this::verifyOrder);
        route("/api/payment/consume", this::consume);
    }

    private void route(String path, StubServer.Route route) {
        server.route(path, ex -> {
            if (Boolean.getBoolean("stub.payment.down")) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
            route.serve(ex);
        });
    }

    private void productList(HttpExchange ex) throws Exception {
        if (server.readRequest(ex) == null) return;
        JSONArray products = new JSONArray();
        for (String[] p : PRODUCTS) {
            products.put(new JSONObject().put("product_id", p[0]).put("channel_product_id", p[1])
                    .put("amount", p[2]).put("amount_fen", Math.round(Double.parseDouble(p[2]) * 100))
                    .put("currency", "USD").put("product_type", p[3]).put("price", "USD" + p[2]));
        }
        ok(ex, new JSONObject().put("products", products));
    }

    private void createOrder(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        String[] product = product(req.optString("product_id"));
        if (product == null) {
            fail(ex, 120001, "product not found");
        } else if (Users.byAccount(req.optString("account_id")) == null) {
            fail(ex, 120002, "account not found");
        } else {
            String orderId = "ord" + nextOrder.getAndIncrement();
            orders.put(orderId, new JSONObject().put("order_id", orderId).put("product_id", product[0])
                    .put("store_product_id", product[1]).put("account_id", req.optString("account_id"))
                    .put("extra_data", req.optString("extra_data")).put("other_data", req.optJSONObject("other_data"))
                    .put("state", "created"));
            ok(ex, new JSONObject().put("order_id", orderId));
        }
    }

    private void verifyOrder(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Integer forced = Integer.getInteger("stub.payment.verify_code");
        JSONObject order = orders.get(req.optString("order_id"));
        JSONObject purchase = new JSONObject(new JSONObject(req.optString("verify_data", "{}")).optString("purchase_data", "{}"));
        if (forced != null) {
            fail(ex, forced, "verify refused");
        } else if (order == null) {
            fail(ex, 120003, "order not found");
        } else if (!order.getString("store_product_id").equals(purchase.optString("productId"))
                || !order.getString("order_id").equals(purchase.optString("obfuscatedProfileId"))) {
            fail(ex, 120004, "purchase does not match the order");
        } else if (!"created".equals(order.getString("state"))) {
            fail(ex, 120005, "order already delivered");
        } else {
            order.put("state", "delivered");
            System.out.println("payment: delivered " + order.getString("order_id") + " (" + order.getString("product_id") + ")");
            ok(ex, new JSONObject().put("order_id", order.getString("order_id")).put("product_id", order.getString("product_id"))
                    .put("extra_data", order.optString("extra_data")).put("other_data", order.optJSONObject("other_data")));
        }
    }

    private void consume(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        JSONObject order = orders.get(req.optString("order_id"));
        if (order == null || !"delivered".equals(order.getString("state"))) {
            fail(ex, 120003, "order not found");
            return;
        }
        order.put("state", "consumed").put("transaction_id", req.optString("transaction_id"));
        ok(ex, new JSONObject().put("order_id", order.getString("order_id")));
    }

    private static String[] product(String productId) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(productId)) return p;
        }
        return null;
    }

    private void ok(HttpExchange ex, JSONObject data) throws Exception {
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private void fail(HttpExchange ex, int code, String msg) throws Exception {
        server.reply(ex, 200, new JSONObject().put("code", code).put("msg", msg));
    }
}
