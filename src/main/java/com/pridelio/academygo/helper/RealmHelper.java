/*
 * Persists billing product data in the default Realm. Each call opens its own instance, runs a
 * synchronous transaction and closes it, so it can be called from a background thread such as
 * RevenueCatHelper's SaveTask.
 */
package com.pridelio.academygo.helper;

import com.android.billingclient.api.SkuDetails;
import com.pridelio.academygo.model.Product;

import io.realm.Realm;

public class RealmHelper {
    public static void saveProduct(SkuDetails skuDetails) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Looking up by the SKU as id means a repeated call updates the existing row instead of
        // inserting a duplicate primary key.
        Product product = realm.where(Product.class).equalTo("id", skuDetails.getSku()).findFirst();
        if (product == null) {
            realm.copyToRealm(new Product(skuDetails));
        } else {
            product.update(skuDetails);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void saveProductPurchased(String sku, boolean isPurchased) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Product product = realm.where(Product.class).equalTo("id", sku).findFirst();
        // An unknown SKU is ignored silently; no product is created.
        if (product != null) {
            product.setPurchased(isPurchased);
        }
        realm.commitTransaction();
        realm.close();
    }
}
