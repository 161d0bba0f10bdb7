/*
 * Tracking adds a CartBridge to a view. After each finished page the scraper widget is injected,
 * but only while extraction is enabled and a listener is set. The page calls the bridge with JSON,
 * which is parsed on the calling thread into a FillrCartInformation with its products, and
 * unreadable JSON is logged and dropped. The parsed cart is posted to the main looper, where
 * enabled and the listener are read again before delivery.
 */
package com.quatalor.browsersdk.model;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Extracts the shopping cart of a page. The cart scraper script, injected when a page finishes,
 * reports through the page bridge {@link #JS_INTERFACE_NAME}.setCartInformation(json) with
 * {"page_url", "currency", "product_list": [{"name", "item_price", "line_total", "quantity"}]},
 * prices in cents. Carts are delivered on the main thread while extraction is enabled.
 */
public class FillrCartInformationExtraction {

    public static final String JS_INTERFACE_NAME = "FillrCartInformationExtraction";

    public interface FillrCartInformationExtractionListener {
        /**
         * {@code webView} is the view that was tracked.
         */
        void onCartDetected(Object webView, FillrCartInformation cartInformation);
    }

    /**
     * Bound to the main looper, so listener calls happen on the main thread whatever thread calls
     * the bridge.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean enabled;
    private FillrCartInformationExtractionListener listener;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(FillrCartInformationExtractionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the bridge to a newly tracked view; it is present from the next page on.
     */
    public void track(FillrWebView webView) {
        webView.addJavascriptInterface(new CartBridge(this, webView), JS_INTERFACE_NAME);
    }

    public void onPageFinished(FillrWebView webView, FillrWidget cartScraper) {
        // Without a listener nothing would receive a cart, so the script is not injected at all.
        if (enabled && listener != null && cartScraper != null) {
            cartScraper.inject(webView);
        }
    }

    private void onCartJson(final FillrWebView webView, String json) {
        final FillrCartInformation cart;
        try {
            cart = FillrCartInformation.fromJson(json);
        } catch (JSONException e) {
            Timber.e(e, "Unreadable cart");
            return;
        }
        // enabled and listener are read again at run time, so disabling or clearing the listener
        // after parsing drops a cart that is still queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FillrCartInformationExtractionListener current = listener;
                if (enabled && current != null) {
                    // The listener gets what the wrapper's getWebView returns, not the wrapper
                    // itself.
                    current.onCartDetected(webView.getWebView(), cart);
                }
            }
        });
    }

    /**
     * The page bridge of one tracked view.
     */
    public static final class CartBridge {
        private final FillrCartInformationExtraction extraction;
        private final FillrWebView webView;

        /**
         * Each bridge holds the view it was added to, so each cart is reported with the view it
         * came from.
         */
        CartBridge(FillrCartInformationExtraction extraction, FillrWebView webView) {
            this.extraction = extraction;
            this.webView = webView;
        }

        @JavascriptInterface
        public void setCartInformation(String json) {
            extraction.onCartJson(webView, json);
        }
    }

    public static class FillrCartInformation {
        private final String json;
        private final String pageUrl;
        private final String currency;
        private final ArrayList<FillrCartProduct> products = new ArrayList<>();

        FillrCartInformation(String json, String pageUrl, String currency) {
            this.json = json;
            this.pageUrl = pageUrl;
            this.currency = currency;
        }

        static FillrCartInformation fromJson(String json) throws JSONException {
            JSONObject cart = new JSONObject(json);
            FillrCartInformation information = new FillrCartInformation(json,
                    cart.optString("page_url", null), cart.optString("currency", null));
            JSONArray products = cart.optJSONArray("product_list");
            // A missing product_list gives a cart with no products. An entry that is not an object
            // throws JSONException, which onCartJson catches, so one bad product drops the whole
            // cart.
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                information.products.add(new FillrCartProduct(product.optString("name", null),
                        intOrNull(product, "item_price"), intOrNull(product, "line_total"),
                        intOrNull(product, "quantity")));
            }
            return information;
        }

        private static Integer intOrNull(JSONObject object, String key) {
            // Absent keys and JSON null both give null. Other values go through optInt, so 1299
            // stays 1299 (12.99 in the currency), 2.5 becomes 2 and a non-numeric value becomes 0.
            return object.has(key) && !object.isNull(key) ? object.optInt(key) : null;
        }

        /**
         * The cart as the scraper reported it.
         */
        public String getJson() {
            return json;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public String getCurrency() {
            return currency;
        }

        public ArrayList<FillrCartProduct> getProducts() {
            return products;
        }
    }

    /**
     * Prices are in cents; any value may be null.
     */
    public static class FillrCartProduct {
        private final String name;
        private final Integer itemPrice;
        private final Integer lineTotal;
        private final Integer quantity;

        FillrCartProduct(String name, Integer itemPrice, Integer lineTotal, Integer quantity) {
            this.name = name;
            this.itemPrice = itemPrice;
            this.lineTotal = lineTotal;
            this.quantity = quantity;
        }

        public String getName() {
            return name;
        }

        public Integer getItemPrice() {
            return itemPrice;
        }

        public Integer getLineTotal() {
            return lineTotal;
        }

        public Integer getQuantity() {
            return quantity;
        }
    }
}
