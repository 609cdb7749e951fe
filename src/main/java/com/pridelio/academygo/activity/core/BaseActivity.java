/*
 * Base activity that, when created, replaces the default font and loads the stored local user,
 * caching its three subscription flags for subclasses to read through the getters. signOut tells a
 * running player to stop, wipes the Realm database asynchronously, then removes the user and opens
 * login.
 */
package com.pridelio.academygo.activity.core;

import android.content.Intent;
import android.os.Bundle;

import com.pridelio.academygo.flow.login.LoginActivity;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.service.PlayerService;
import com.pridelio.academygo.view.font.FontHelperKt;

import io.realm.Realm;

public class BaseActivity extends DayNightActivity {

    private LocalUser mLocalUser;

    private boolean isLessonSubscribed;
    private boolean isLibrarySubscribed;
    private boolean isNpqSubscribed;

    public LocalUser getUser_2() {
        return mLocalUser;
    }

    /**
     * If no stored user is found, mLocalUser becomes null but the three flags keep their previous
     * values, which are false until a user has been loaded.
     */
    public void refreshUser() {
        mLocalUser = LocalUser.getUser(this);
        if (mLocalUser != null) {
            isLessonSubscribed = mLocalUser.isLessonSubscribed();
            isLibrarySubscribed = mLocalUser.isLibrarySubscribed();
            isNpqSubscribed = mLocalUser.isNpqSubscribed();
        }
    }

    public boolean isLessonSubscribed() {
        return isLessonSubscribed;
    }

    public boolean isLibrarySubscribed() {
        return isLibrarySubscribed;
    }

    public boolean isNpqSubscribed() {
        return isNpqSubscribed;
    }

    public void signOut() {
        if (PlayerService.isRunning())
            sendBroadcast(new Intent("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_NOT_PLAYING"));

        // Both the success and the error callback close the Realm, remove the user and go to
        // login, so sign-out completes even when the delete fails.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(
                realm1 -> realm1.deleteAll(),
                () -> {
                    realm.close();
                    LocalUser.removeUser();
                    startLoginActivity();
                },
                e -> {
                    realm.close();
                    LocalUser.removeUser();
                    startLoginActivity();
                });
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task removes every activity in the back stack, so pressing back after
        // sign-out cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHelperKt.replaceDefaultFont(this);

        refreshUser();
    }
}
