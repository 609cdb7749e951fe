package com.pridelio.academygo.model;

import com.android.billingclient.api.SkuDetails;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A store product, keyed by its SKU id. The store's details (title, description, price, type) are
 * copied from SkuDetails; purchased and purchaseToken are set from the purchase state, and
 * sentToServer stays false until the token has been sent.
 */
public class Product extends RealmObject {
    @PrimaryKey
    private String id;
    private String title;
    private String description;
    private String price;
    private String type;
    private boolean purchased;
    private String purchaseToken;
    private boolean sentToServer;

    public Product() {
    }

    public Product(SkuDetails skuDetails) {
        id = skuDetails.getSku();
        update(skuDetails);
    }

    /**
     * Refreshes the store's details; the purchase state is kept.
     */
    public void update(SkuDetails skuDetails) {
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        price = skuDetails.getPrice();
        type = skuDetails.getType();
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setPurchased(boolean purchased, String purchaseToken) {
        this.purchased = purchased;
        this.purchaseToken = purchaseToken;
    }
}
