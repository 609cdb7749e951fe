/*
 * Callback through which implementers learn whether storage permission was granted.
 */
package com.pridelio.academygo.fragment;

public interface StorageClaimant {
    void onStorePermissionGranted(boolean granted);
}
