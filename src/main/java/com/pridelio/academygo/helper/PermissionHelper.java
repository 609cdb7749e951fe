/*
 * Wraps runtime permission requests for a FragmentActivity, plus a settings prompt for when access
 * was denied. requestPermissions asks only for the permissions not yet held. When all are held, it
 * calls the checker synchronously and no request is made. Otherwise the system result arrives in
 * the activity's onRequestPermissionsResult, where allPermissionsGranted can evaluate the grant
 * array.
 */
package com.pridelio.academygo.helper;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridelio.academygo.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public interface PermissionsChecker {
        void allPermissionsGranted();
    }

    /**
     * Requests the permissions that are not granted yet, or notifies the checker if all are granted.
     */
    public static void requestPermissions(FragmentActivity activity, int requestCode, PermissionsChecker checker, String... permissions) {
        // Filtering avoids prompting for permissions already held; asking for camera and storage
        // with camera already granted requests only storage.
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        // This branch is also taken when no permissions are passed at all.
        if (permissionsToRequest.size() == 0) {
            checker.allPermissionsGranted();
        } else {
            // The system hands requestCode back with the result, so the activity can match the
            // answer to this request.
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
        }
    }

    /**
     * Method that checks permissions has granted or not.
     */
    public static boolean allPermissionsGranted(int[] grantResults) {
        // Returns false at the first non-granted entry; for {GRANTED, DENIED} it stops at index 1.
        // An empty array yields true.
        boolean allPermissionsGranted = false;
        int lengthGrantResult = grantResults.length;
        for (int i = 0; i < lengthGrantResult; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return allPermissionsGranted;
            }
        }
        allPermissionsGranted = true;

        return allPermissionsGranted;
    }

    /**
     * Shows a dialog that asks the user to grant a permission in the app settings.
     */
    public static void accessDeniedAlert(FragmentActivity activity) {
        // Only the positive button has code: it opens this app's system settings page, where the
        // user can grant the permission by hand. Cancelling just closes the dialog.
        DialogHelper.INSTANCE.showDialogWithActionButtons(activity, true,
                R.string.warning, R.string.warning_grant_us_a_permission_storage,
                R.string.open_settings, R.string.cancel, new DialogHelper.OnActionListener() {
                    @Override
                    public void onPositive(Object result) {
                        IntentHelper.openAppSettings(activity);
                    }
                });
    }
}
