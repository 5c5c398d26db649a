/*
 * Keeps all purchase state in static lists shared by every client in the process, so tests see one
 * store across clients. Nothing here reaches the Play Store, and the connection never drops on its
 * own, so onBillingServiceDisconnected is never called.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's client (the Play Store's billing service can't be had here).
 * Connecting works, product details are built for the ids asked for (price from the setting
 * stub.billing.prices "id:4.99,id2:9.99", else 0.99, currency stub.billing.currency, else USD),
 * and the billing sheet ends unpaid: the player cancels. As the one exception a test may set
 * {@link #checkout}; then the sheet delivers a purchase in the state it names, with the flow's
 * obfuscated account and profile ids, which stays owned until consumed. Owned purchases and the
 * consume and acknowledge calls are kept in {@link #owned} and {@link #calls}. Every listener is
 * called on the main thread.
 */
public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    /**
     * How the billing sheet ends: the purchase state delivered, or null when the player closes it
     * unpaid (this stand-in's own answer).
     */
    public interface Checkout {
        Integer end(BillingFlowParams flow);
    }

    public static volatile Checkout checkout = flow -> null;
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final AtomicLong ORDERS = new AtomicLong(1000);

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    public interface BillingConfigResponseListener {
        void onBillingConfigResponse(BillingResult result, BillingConfig config);
    }

    public interface InAppMessageResponseListener {
        void onInAppMessageResponse(InAppMessageResult result);
    }

    public static final class BillingConfig {
        private final String countryCode;

        BillingConfig(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored, and build accepts a client without this call or a listener,
         * where Play Billing's build throws.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        // The country comes from the device's default locale, not from the Play account as in Play
        // Billing.
        main.post(() -> l.onBillingConfigResponse(result(), ready ? new BillingConfig(Locale.getDefault().getCountry()) : null));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        // Details are made for every id asked, known or not, where Play Billing leaves out unknown
        // products; with stub.billing.prices "gem:4.99", id gem gets 4990000 micros and "$4.99"
        // under USD.
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = price(product.productId);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(currency()));
            details.add(new ProductDetails(product.productId, product.productType,
                    Math.round(Double.parseDouble(price) * 1_000_000), currency(), format.format(Double.parseDouble(price))));
        }
        main.post(() -> l.onProductDetailsResponse(result(), ready ? details : new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams flow) {
        if (!ready) return result();
        ProductDetails details = flow.details.get(0).details;
        for (Purchase p : owned) {
            if (p.getProducts().contains(details.getProductId()) && ProductType.INAPP.equals(p.productType)) {
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned"), null));
                return result();
            }
        }
        Integer state = checkout.end(flow);
        if (state == null) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null));
            return result();
        }
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA." + ORDERS.incrementAndGet())
                    .put("packageName", context.getPackageName())
                    .put("productId", details.getProductId())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", flow.accountId)
                    .put("obfuscatedProfileId", flow.profileId)
                    .put("acknowledged", false)
                    .toString();
            // The signature is only a Base64 SHA-256 digest of the JSON, not an RSA signature by
            // the app's Play key, so checking it against the app's public key fails.
            String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            Purchase purchase = new Purchase(json, signature);
            purchase.productType = details.getProductType();
            owned.add(purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            if (params.productType.equals(p.productType)) list.add(p);
        }
        main.post(() -> l.onQueryPurchasesResponse(result(), ready ? list : new ArrayList<>()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        calls.add("consume " + params.purchaseToken);
        boolean found = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        main.post(() -> l.onConsumeResponse(found ? result() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        calls.add("acknowledge " + params.purchaseToken);
        boolean found = false;
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                p.acknowledged = true;
                found = true;
            }
        }
        BillingResult ret = found ? result() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        main.post(() -> l.onAcknowledgePurchaseResponse(ret));
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        // Always answers NO_ACTION_NEEDED and shows nothing.
        main.post(() -> l.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED)));
        return result();
    }

    private BillingResult result() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static String currency() {
        return System.getProperty("stub.billing.currency", "USD");
    }

    private static String price(String productId) {
        for (String entry : System.getProperty("stub.billing.prices", "").split(",")) {
            int colon = entry.lastIndexOf(':');
            if (colon > 0 && entry.substring(0, colon).trim().equals(productId)) {
                return entry.substring(colon + 1).trim();
            }
        }
        return "0.99";
    }
}
