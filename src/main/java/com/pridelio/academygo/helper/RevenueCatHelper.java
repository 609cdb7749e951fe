/*
 * Configures the RevenueCat Purchases SDK for the signed-in user and mirrors its catalogue and
 * purchase state into the local Product table. The work is a fixed chain of callbacks: fetch
 * subscription SKUs and save them on a background thread, then fetch one-time SKUs and save them,
 * then fetch purchaser info and mark each stored Product as purchased or not. Each step starts
 * only after the previous one succeeds, and any error ends the chain quietly without calling the
 * listener.
 */
package com.pridelio.academygo.helper;

import android.os.AsyncTask;

import com.android.billingclient.api.SkuDetails;
import com.pridelio.academygo.activity.core.BaseActivity;
import com.pridelio.academygo.asynctask.ApiResponseListener;
import com.pridelio.academygo.model.Product;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.GetSkusResponseListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RevenueCatHelper {
    private static final String TAG_PURCHASE = "PURCHASE";

    public interface OnProductsSavedListener {
        void onProductsSaved();
    }

    private BaseActivity mActivity;
    private OnProductsSavedListener mOnProductsSavedListener;

    /**
     * The created instance is not stored; the SDK and task callbacks that capture it keep it
     * reachable until the chain ends.
     */
    public static void init(BaseActivity activity, OnProductsSavedListener onProductsSavedListener) {
        new RevenueCatHelper(activity, onProductsSavedListener);
    }

    private RevenueCatHelper(BaseActivity activity, OnProductsSavedListener onProductsSavedListener) {
        Purchases.setDebugLogsEnabled(false);
        // The user's email is passed as the app user ID, so purchase state is looked up for that
        // account.
        Purchases.configure(activity, "REVENUECAT_API_KEY", activity.getUser_2().getEmail());
        mActivity = activity;
        mOnProductsSavedListener = onProductsSavedListener;

        getRevenueCatSubscription();
    }

    private void getRevenueCatSubscription() {
        List<String> subscriptions = new ArrayList<>();
        // Only SKUs in this list are fetched and stored, so a new subscription product needs its
        // id added here.
        subscriptions.add("academy_membership_12_month_installment_plan");
        subscriptions.add("academy_membership_29_monthly");
        subscriptions.add("academy_membership_15_monthly");
        subscriptions.add("study_prep_v1");

        // Saving is handed to a SaveTask so the synchronous Realm writes run on the thread pool
        // rather than on the callback thread.
        Purchases.getSharedInstance().getSubscriptionSkus(subscriptions, new GetSkusResponseListener() {
            @Override
            public void onReceived(List<SkuDetails> skuDetails) {
                new SaveTask(skuDetails, new ApiResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // Chaining from here means one-time products are fetched only after every
                        // subscription row has been written.
                        getRevenueCatOneTimeProducts();
                    }

                    @Override
                    public void onError(Object object) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onError(PurchasesError purchasesError) {
            }
        });
    }

    private void getRevenueCatOneTimeProducts() {
        List<String> oneTimeProducts = new ArrayList<>();
        // These ids are queried with getNonSubscriptionSkus, separately from the subscription
        // list.
        oneTimeProducts.add("pridelio_clinical_library_card");
        oneTimeProducts.add("npq_unlock_all");

        Purchases.getSharedInstance().getNonSubscriptionSkus(oneTimeProducts, new GetSkusResponseListener() {
            @Override
            public void onReceived(List<SkuDetails> skuDetails) {
                new SaveTask(skuDetails, new ApiResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // Purchase states are applied only after both product sets exist locally,
                        // because the update below touches only stored Products.
                        getRevenueCatPurchaseStates();
                    }

                    @Override
                    public void onError(Object object) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onError(PurchasesError purchasesError) {
            }
        });
    }

    private void getRevenueCatPurchaseStates() {
        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onReceived(PurchaserInfo purchaserInfo) {
                Realm realm = Realm.getDefaultInstance();
                // A product counts as purchased when its id appears among the active entitlement
                // ids or the active subscription ids; otherwise it is reset to not purchased,
                // which clears purchases that are no longer active. For example, a SKU found in
                // getActiveSubscriptions is set true, and a one-time SKU with no matching
                // entitlement is set false.
                realm.executeTransactionAsync(transactionRealm -> {
                    RealmResults<Product> products = transactionRealm.where(Product.class).findAll();
                    for (Product product : products) {
                        if (purchaserInfo.getActiveEntitlements().contains(product.getId())
                                || purchaserInfo.getActiveSubscriptions().contains(product.getId())) {
                            product.setPurchased(true, null);
                        } else {
                            product.setPurchased(false, null);
                        }
                    }
                });
                realm.close();

                // The listener fires only when both references are set and the activity is neither
                // finishing nor destroyed, so UI code in the listener never runs against a dead
                // activity.
                if (mOnProductsSavedListener != null && mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    mOnProductsSavedListener.onProductsSaved();
                }
            }

            @Override
            public void onError(PurchasesError purchasesError) {
            }
        });
    }

    /**
     * The inner task writes each SKU through RealmHelper.saveProduct in doInBackground, then
     * reports success on the main thread in onPostExecute; it never calls onError. Being
     * non-static, it also holds the enclosing helper.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        private List<SkuDetails> mSkuList;
        private ApiResponseListener mListener;

        SaveTask(List<SkuDetails> skuDetails, ApiResponseListener listener) {
            mSkuList = skuDetails;
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // saveProduct opens its own Realm per call, so each SKU is written in a separate
            // transaction.
            for (SkuDetails details : mSkuList) {
                RealmHelper.saveProduct(details);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mListener != null) mListener.onSuccess(null);
        }
    }
}
