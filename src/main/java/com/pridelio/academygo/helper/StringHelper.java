package com.pridelio.academygo.helper;

import com.pridelio.academygo.model.Product;

import java.util.UUID;

public class StringHelper {
    /**
     * A new random id, used as a primary key (a copied question gets a fresh one).
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The store price of a saved product, or an empty text while the product is not loaded yet
     * (the callers ask before their async query has returned) or was never saved.
     */
    public static String getSubsPrice(Product product, String productId) {
        if (product == null || !product.isValid() || product.getPrice() == null) {
            return "";
        }
        return product.getPrice();
    }
}
