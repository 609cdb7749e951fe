/*
 * Stand-in for RevenueCat's Purchases (com.revenuecat.purchases): the served versions need a Play Billing library
 * that is not served, and no store can be reached here. No purchase can be made through it.
 *
 * - SKU queries are answered from catalogue.json beside this class, read from the class path: the products whose id
 *   was asked and whose type matches the query ("subs" or "inapp"); ids not in the catalogue are left out.
 * - Purchaser info has nothing active: every user is unpaid. Only test code may mark products paid, for one app
 *   user id, through the package-private setPaid (reached from a class in this package under src/test/java).
 * - Answers arrive on the main looper. The API key is not checked and no log is written.
 */
package com.revenuecat.purchases;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.interfaces.GetSkusResponseListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class Purchases {

    private static final Map<String, Set<String>> sPaid = new HashMap<>();
    private static Purchases sSharedInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppUserId;

    private Purchases(String appUserId) {
        mAppUserId = appUserId;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
    }

    public static Purchases configure(Context context, String apiKey, String appUserId) {
        sSharedInstance = new Purchases(appUserId);
        return sSharedInstance;
    }

    public static Purchases getSharedInstance() {
        return sSharedInstance;
    }

    /**
     * Test code only: the given products count as paid for appUserId from now on. The state is static and outlives
     * a test: the test that sets it clears it with setPaid(appUserId) (no products: unpaid again).
     */
    static void setPaid(String appUserId, String... productIds) {
        sPaid.put(appUserId, new HashSet<>(Arrays.asList(productIds)));
    }

    public void getSubscriptionSkus(List<String> skus, GetSkusResponseListener listener) {
        getSkus(skus, "subs", listener);
    }

    public void getNonSubscriptionSkus(List<String> skus, GetSkusResponseListener listener) {
        getSkus(skus, "inapp", listener);
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        Set<String> paid = sPaid.containsKey(mAppUserId) ? sPaid.get(mAppUserId) : Collections.<String>emptySet();
        JSONArray catalogue = readCatalogue();
        Set<String> subscriptions = new HashSet<>();
        for (String id : paid) {
            JSONObject product = find(catalogue, id);
            if (product != null && "subs".equals(product.optString("type"))) subscriptions.add(id);
        }
        PurchaserInfo info = new PurchaserInfo(new HashSet<>(paid), subscriptions);
        mHandler.post(() -> listener.onReceived(info));
    }

    private void getSkus(List<String> skus, String type, GetSkusResponseListener listener) {
        JSONArray catalogue = readCatalogue();
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                JSONObject product = find(catalogue, sku);
                if (product != null && type.equals(product.optString("type")))
                    details.add(new SkuDetails(product.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mHandler.post(() -> listener.onReceived(details));
    }

    private static JSONObject find(JSONArray catalogue, String productId) {
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject product = catalogue.optJSONObject(i);
            if (productId.equals(product.optString("productId"))) return product;
        }
        return null;
    }

    private static JSONArray readCatalogue() {
        try (Scanner scanner = new Scanner(Purchases.class.getResourceAsStream("catalogue.json"), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("products");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
