/*
 * Checks that starting the main activity saves the store's products to Realm with their prices and
 * marks each one purchased or unpurchased from the user's purchaser info. The saving happens
 * asynchronously, so the tests wait for the expected counts instead of reading at once. The count
 * and purchased helpers open and close their own default Realm on each call and so read what has
 * been committed so far.
 */
package com.pridelio.academygo.helper;

import static org.junit.Assert.assertEquals;

import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.model.Product;
import com.revenuecat.purchases.PaidPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class RevenueCatHelperTest {

    /** MainActivity saves the store's products with their prices; the stand-in is unpaid: nothing is marked. */
    @Test
    public void mainActivitySavesProductsUnpaid() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        TestApp.main();
        // Waits until all six products are stored unpurchased before their prices are read.
        TestApp.until(() -> count(false) == 6);
        Realm realm = Realm.getDefaultInstance();
        assertEquals("$24.99", realm.where(Product.class).equalTo("id", "study_prep_v1").findFirst().getPrice());
        assertEquals("$19.99", realm.where(Product.class).equalTo("id", "npq_unlock_all").findFirst().getPrice());
        realm.close();
        assertEquals(0, count(true));
    }

    /** Paid products are marked from the purchaser info; once unpaid again, the next start unmarks them. */
    @Test
    public void purchaseStateFollowsPurchaserInfo() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // Marks these two ids as paid for the signed-in user; the finally block resets the list to
        // empty so no other test starts with paid products.
        PaidPurchases.set(TestApp.EMAIL, "study_prep_v1", "npq_unlock_all");
        try {
            TestApp.main();
            // Two paid and four unpaid products make up the same six.
            TestApp.until(() -> count(true) == 2 && count(false) == 4);
            assertEquals(new TreeSet<>(Arrays.asList("npq_unlock_all", "study_prep_v1")), purchased());
        } finally {
            PaidPurchases.set(TestApp.EMAIL);
        }
        // A new activity stands for the next start; with no purchases left, it must clear both
        // marks.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.until(() -> count(true) == 0);
        assertEquals(6, count(false));
    }

    private static long count(boolean purchased) {
        // A fresh instance per call sees the latest commits from other threads and is closed
        // before returning.
        Realm realm = Realm.getDefaultInstance();
        long n = realm.where(Product.class).equalTo("purchased", purchased).count();
        realm.close();
        return n;
    }

    private static Set<String> purchased() {
        Realm realm = Realm.getDefaultInstance();
        Set<String> ids = new TreeSet<>();
        for (Product p : realm.where(Product.class).equalTo("purchased", true).findAll()) ids.add(p.getId());
        realm.close();
        return ids;
    }
}
